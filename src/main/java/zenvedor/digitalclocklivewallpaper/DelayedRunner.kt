package zenvedor.digitalclocklivewallpaper

import android.app.Activity
import android.view.View

/**
 * Runs one of two callbacks after a delay, off the main thread: first while the splash (view) is
 * still shown, so that it is replaced; second when it no longer is, so that only the menu is added.
 */
class DelayedRunner(private val activity: Activity) {

    fun start(view: View?, delayMs: Long, first: () -> Unit, second: () -> Unit) {
        Thread {
            try {
                Thread.sleep(delayMs)
            } catch (e: InterruptedException) {
                return@Thread
            }
            if (!activity.isFinishing && view?.isShown == true) first() else second()
        }.start()
    }
}
