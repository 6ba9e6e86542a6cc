/*
 * Opens modal dialogs that let the user pick a color, either with a free HSV/alpha picker or with
 * a fixed swatch set. Both methods build the same shell: a white RelativeLayout sized by
 * DialogMetrics, shown in a title-less Dialog that ignores outside touches, with a header from
 * HeaderBuilder whose close action dismisses it. The picker view is then placed below the header,
 * and its height and gap are scaled from the screen size by scaleForScreen. Results go back only
 * through the caller's callbacks, and the dialog is dismissed right after each callback runs.
 */
package zenvedor.digitalclocklivewallpaper.colorpicker

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.RelativeLayout
import zenvedor.digitalclocklivewallpaper.HeaderBuilder
import zenvedor.digitalclocklivewallpaper.DialogMetrics
import zenvedor.digitalclocklivewallpaper.R

/**
 * Allows a dialog box to show a color picker.
 *
 */
class ColorPickerDialogContext(base: Context) : ContextWrapper(base) {
    //Screen size, used to scale the dialog contents
    private val screenHeight = (resources.displayMetrics.heightPixels).toFloat()
    //aspect ratio - generally scale by height, but need width if narrow.
    private val screenWidth = (resources.displayMetrics.widthPixels).toFloat()

    /**
     * Splits initialColor into an opaque RGB value for the picker and a 0..1 alpha fraction, then
     * joins them again when Set is pressed. onReset gets no color, so the caller chooses what the
     * reset value is.
     */
    @SuppressLint("NewApi")
    fun showColorPicker(dialogText: String, defaultColor: Int, initialColor: Int, onSelect: (Int) -> Unit, onReset: () -> Unit) {
        val dm = DialogMetrics(this)
        val layout = RelativeLayout(this)
        layout.layoutParams = RelativeLayout.LayoutParams(dm.dialogWidth(), dm.dialogHeight())
        layout.setBackgroundResource(R.drawable.rateback)
        layout.setBackgroundColor(Color.parseColor("#ffffff"))
        val dialog = Dialog(this, android.R.style.Theme_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)
        // Outside taps do not close the dialog, so the header close action, Set or Reset are the
        // intended ways out.
        dialog.setCanceledOnTouchOutside(false)
        // Clears the window's own background so only the layout's background is visible around the
        // content.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()

        // The returned header view's id is used below as the anchor for the BELOW rule, so the
        // picker sits under it.
        val queryDialogView = HeaderBuilder(this).buildHeader(layout, dialogText) {
            dialog.dismiss()
        }

        // Create the color picker
        val picker = ColorPickerView(this)
        picker.defaultColor = defaultColor
        // Alpha is removed here and kept separately in colorAlpha, so finalColor stays fully
        // opaque for the HSV math inside the view.
        picker.finalColor = Color.rgb(
                Color.red(initialColor),
                Color.green(initialColor),
                Color.blue(initialColor)
        )
        // For example, an alpha byte of 51 gives 51 / 255 = 0.2.
        picker.colorAlpha = Color.alpha(initialColor).toFloat() / 255.0f
        // Full dialog width, with a height of 400 units passed through scaleForScreen rather than
        // a fixed pixel count.
        val params = RelativeLayout.LayoutParams(dm.dialogWidth(), scaleForScreen(400f).toInt())
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        params.addRule(RelativeLayout.BELOW, queryDialogView.id)
        params.topMargin = scaleForScreen(15f).toInt()
        picker.layoutParams = params
        // A generated id gives the picker a distinct identity inside the layout.
        picker.id = View.generateViewId()
        picker.setListener(object : ColorPickerView.ColorPickerActionListener {
            // Rebuilds the packed color from the view's state. For example, colorAlpha 0.5 gives
            // 127.5, which truncates to alpha 127 with the picker's RGB.
            override fun onSetClicked() {
                //Extract current selected color & generate packed value
                val color = Color.argb(
                        (picker.colorAlpha * 255f).toInt(),
                        Color.red(picker.finalColor),
                        Color.green(picker.finalColor),
                        Color.blue(picker.finalColor)
                )
                onSelect(color)
                dialog.dismiss()
            }

            // Only the callback runs here; the picker's finalColor is not reported.
            override fun onResetClicked() {
                onReset()
                dialog.dismiss()
            }
        })
        // Added last, after its size, position and listener are all set.
        layout.addView(picker)
    }

    //slightly different dialog: no reset button, fixed color set.
    fun showSwatchPicker(dialogText:String, initialColor: Int, onSelect:(Int)->Unit){
        // Builds the same dialog shell as showColorPicker, but with a SwatchView and a single
        // select callback.
        val dm = DialogMetrics(this)
        val layout = RelativeLayout(this)
        layout.layoutParams = RelativeLayout.LayoutParams(dm.dialogWidth(), dm.dialogHeight())
        layout.setBackgroundResource(R.drawable.rateback)
        layout.setBackgroundColor(Color.parseColor("#ffffff"))
        val dialog = Dialog(this, android.R.style.Theme_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)
        dialog.setCanceledOnTouchOutside(false)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()

        val queryDialogView = HeaderBuilder(this).buildHeader(layout, dialogText) {
            dialog.dismiss()
        }

        val swatch = SwatchView(this)
        // The swatch gets initialColor whole, alpha included, with no split as in showColorPicker.
        swatch.finalColor = initialColor
        val params = RelativeLayout.LayoutParams(dm.dialogWidth(), scaleForScreen(400f).toInt())
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        params.addRule(RelativeLayout.BELOW, queryDialogView.id)
        params.topMargin = scaleForScreen(15f).toInt()
        swatch.layoutParams = params
        swatch.id = View.generateViewId()
        swatch.setSelectListener(object: SwatchView.SwatchSelectListener {
            override fun onSelected() {
                // Reports whatever finalColor the swatch holds when it signals a selection.
                onSelect(swatch.finalColor)
                dialog.dismiss()
            }
        })
        layout.addView(swatch)
    }

    /**
     * Scales a size by screen height. For a 1080x2160 screen the ratio is 2.0, which is at most
     * 2.056, so 400 becomes 400 * 0.001458333 * 2160 = 1260 px.
     */
    private fun scaleForScreen(heightInPixelsOnMDPI: Float, aspectRatio: Float = 2.056f): Float {
        val HD_PER_MDPI = 0.001458333f
        // Taller screens shrink the result by (1 + aspectRatio - aspect). For 1080x2400 the ratio
        // is about 2.222, so the factor is about 0.834, and 400 becomes about 1400 * 0.834 = 1168
        // px.
        return if (screenHeight / screenWidth <= aspectRatio) {
            heightInPixelsOnMDPI * HD_PER_MDPI * screenHeight
        }else {
            val aspect = screenHeight / screenWidth
            heightInPixelsOnMDPI * HD_PER_MDPI * screenHeight * (1 + aspectRatio - aspect)
        }
    }
}
