/*
 * Dialog button listener that only cancels the dialog it belongs to.
 */
package zenvedor.digitalclocklivewallpaper

import android.content.DialogInterface

object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
