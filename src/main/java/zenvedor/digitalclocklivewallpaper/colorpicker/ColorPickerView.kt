/*
 * Draws and drives an HSV color picker: a saturation/value square, a vertical hue bar, a
 * horizontal alpha bar, and Reset and Set buttons that also preview defaultColor and the current
 * color. Its state is hue, saturation and value, the opaque finalColor built from them, and
 * colorAlpha. Touches change that state, rebuild the shaders that depend on it and call
 * invalidate. onDraw lays out every rect, gradient and text position from finalColor and
 * colorAlpha only when the width changes, so callers set finalColor, colorAlpha and defaultColor
 * before the first draw. Button taps go to the listener, which owns what happens next.
 */
package zenvedor.digitalclocklivewallpaper.colorpicker

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.view.MotionEvent
import android.view.View
import androidx.core.graphics.ColorUtils
import java.io.IOException
import java.io.InputStream
import kotlin.math.sqrt

/**
 * A color picker view.
 * Provides mechanism to select color, alpha & save or reset to previous color.
 */
class ColorPickerView(context: Context) : View(context) {
    //Currently selected r, g, b values. This is a packed value.
    //This is the color most recently selected by the user.
    var finalColor = 0
    //This is the default color of the picker - shown on the reset button.
    var defaultColor = 0
    //The marker color is often better if it contrasts with the current color.
    private var markerColor = 0
    //Gradient used for drawing the alpha slider
    private var alphaGradient: LinearGradient? = null
    //Rectangles describing the touchable area of various slider/buttons:
    private var pickerRect = RectF()
    //Vertical slider on which you drag up&down to alter the hue of the palette
    private var hueRect = RectF()
    //Horizontal slider on which you drag left&right to alter the alpha; also holds the transparency pattern image
    private var alphaRect = RectF()
    // X position of user marker on the alpha range
    private var alphaMarkerX = 0f
    // Y position of user marker on the hue range
    private var hueMarkerY = 0f
    // Public view parameters
    var colorAlpha = 1.0f
    // Current hue, saturation & value of the selected color
    private var hue = 180.0f
    /**
     * hue, saturation and value are replaced by finalColor's HSV at each layout, so these start
     * values only matter before that.
     */
    private var saturation = 0.5f
    private var value = 0.5f
    private var lightColor = Color.parseColor("#eaeaea")
    // Various parameters used whilst drawing (essentially defines a sensible new drawing scale)
    private var scale: Float = 0.toFloat()
    /**
     * Zero until the first layout; onDraw draws nothing while this is zero.
     */
    private var lastWidth: Int = 0
    private var lastHeight: Int = 0
    // Marker X&Y position on the palette
    private var markerY: Float = 0.toFloat()
    private var markerX: Float = 0.toFloat()
    // Alpha slider marker (vertical)
    private var alphaMarkerRect = RectF()
    // Hue slider marker (horizontal)
    private var hueMarkerRect = RectF()
    /**
     * Half the thickness of both slider markers (1.5% of the hue bar height). It is used for the
     * hue marker's height and the alpha marker's width.
     */
    private var markerHalfHeight: Float = 0.toFloat()
    // Vertical Hue slider touchable area (includes border)
    private var hueTouchRect = RectF()
    // Horizontal Alpha slider touchable area (includes border)
    private var alphaTouchRect = RectF()
    // The gradients for various UI items:
    private var hueGradient: LinearGradient? = null
    private var saturationGradient: LinearGradient? = null
    private var blackGradient: LinearGradient? = null
    // These paints are used when drawing shaders, text, vector shapes
    private val alphaPaint = Paint()
    private val blackPaint = Paint()
    private val saturationPaint = Paint()
    private val huePaint = Paint()
    //Rectangles describing the touchable area of the set & reset buttons
    private var setButtonRect = RectF()
    private var resetButtonRect = RectF()
    private val borderColor = Color.parseColor("#cccccc")
    private val outlineColor = Color.parseColor("#333333")
    /**
     * Shared by the palette circle and the slider outlines; color and stroke width are set again
     * before each use.
     */
    private val markerStrokePaint = Paint()
    //required for translucent button
    private var setBarImage: Bitmap? = null
    // Preview area
    private val previewPaint = Paint()
    private val setTextPaint = Paint()
    private val defaultColorPaint = Paint()
    private val resetTextPaint = Paint()
    /**
     * Checkerboard-style background under the alpha gradient; it stays null if the asset cannot be
     * loaded, and drawing skips it.
     */
    private var alphaBarImage: Bitmap? = null
    // These colors are then loaded into a gradient.
    // 0=red, 1=magenta, 2=blue, 3=cyan, 4=green, 5=yellow, 6=red)
    private val hueColors = intArrayOf(
            Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED
    )
    // The distance between the hue gradient's color stops
    private val hueStep = 1.0f / 6.0f
    // The positions of the hue gradient's color stops
    private val huePositions = FloatArray(7)
    //Text labels
    private val setLabel = "Set"
    private val resetLabel = "Reset"
    private var setTextX: Float = 0.toFloat()
    private var setTextY: Float = 0.toFloat()
    private var resetTextX: Float = 0.toFloat()
    private var resetTextY: Float = 0.toFloat()
    // Mechanism to select which item the user is dragging:
    private var stateCounter = 0
    /**
     * Each stateCounter++ takes the next number, so idle is 0, picker 1, hue 2 and alpha 3.
     * dragState starts at 0, which means idle, and the order of these lines fixes the values.
     */
    private val idleState = stateCounter++
    private val pickerDragState = stateCounter++
    private val hueDragState = stateCounter++
    private val alphaDragState = stateCounter++
    private var dragState: Int = 0
    // Whether the undo color has any alpha transparency
    private var hasTransparency: Boolean = false

    /**
     * Notified when the set or reset button is touched.
     */
    interface ColorPickerActionListener {
        //The set button has been touched
        fun onSetClicked()
        //The reset button has been touched
        fun onResetClicked()
    }

    /**
     * Spaces the seven hue colors evenly from 0 to 1. Red sits at both ends, so the top of the bar
     * is hue 360 and the bottom is hue 0, matching yToHue and hueToY.
     */
    init {
        huePositions[0] = 0f * hueStep
        huePositions[1] = 1f * hueStep
        huePositions[2] = 2f * hueStep
        huePositions[3] = 3f * hueStep
        huePositions[4] = 4f * hueStep
        huePositions[5] = 5f * hueStep
        huePositions[6] = 6f * hueStep
    }

    /**
     * Reset text is black on light default colors (luminance above 0.35) and light grey otherwise,
     * and black whenever alpha is below 128. It also records whether the default needs the
     * checkerboard. It runs only during layout, so later changes to defaultColor do not recolor
     * the text.
     */
    private fun updateResetTextColor() {
        if (ColorUtils.calculateLuminance(defaultColor) > 0.35f) {
            resetTextPaint.color = Color.BLACK
        } else {
            resetTextPaint.color = lightColor
        }

        if (Color.alpha(defaultColor) < 128) {
            resetTextPaint.color = Color.BLACK
        }
        hasTransparency = Color.alpha(defaultColor) < 0xff
    }

    /**
     * The palette marker follows finalColor's luminance only. The Set text also turns black when
     * colorAlpha is below 0.5, because the preview is then mostly see-through.
     */
    private fun updateSetTextColor() {
        if (ColorUtils.calculateLuminance(finalColor) > 0.35f) {
            setTextPaint.color = Color.BLACK
            markerColor = Color.BLACK
        } else {
            setTextPaint.color = lightColor
            markerColor = lightColor
        }
        if (colorAlpha < .5f) {
            setTextPaint.color = Color.BLACK
        }
    }

    /**
     * The gradient runs from opaque finalColor on the left to transparent on the right, matching
     * alphaToX, where the right edge is alpha 0. It depends only on finalColor, so alpha drags do
     * not rebuild it.
     */
    private fun updateAlphaShader() {
        alphaGradient = LinearGradient(alphaRect.left, alphaRect.centerY(), alphaRect.right, alphaRect.centerY(), finalColor, Color.TRANSPARENT, Shader.TileMode.CLAMP)
        alphaPaint.shader = alphaGradient
    }

    /**
     * value 1 maps to the top of the square and value 0 to the bottom.
     */
    private fun valueToY(value: Float): Float {
        return pickerRect.bottom - value * pickerRect.height()
    }

    /**
     * Also stores the result in hue. The top of the bar gives 360, the bottom 0, and the middle
     * 180. No clamping is done here; callers pass y within the bar's vertical range.
     */
    private fun yToHue(y: Float): Float {
        hue = (1.0f - (y - hueRect.top) / hueRect.height()) * 360.0f
        return hue
    }

    /**
     * Also stores the result in value; an inverse of valueToY without clamping.
     */
    private fun yToValue(y: Float): Float {
        value = (pickerRect.bottom - y) / pickerRect.height()
        return value
    }

    /**
     * Also stores the result in saturation: 0 at the left edge, 1 at the right.
     */
    private fun xToSaturation(x: Float): Float {
        saturation = (x - pickerRect.left) / pickerRect.width()
        return saturation
    }

    private fun saturationToX(saturation: Float): Float {
        return pickerRect.left + saturation * pickerRect.width()
    }

    /**
     * The layout block runs only when the width differs from the last one, so a height-only change
     * keeps the old rects and shaders.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (lastWidth != width) {
            lastWidth = width
            lastHeight = height
            // Drawing unit from the view area. For example, 800x400 gives sqrt(320000) * 0.005,
            // which is about 2.83 px, and that scales stroke widths and the marker radius.
            scale = sqrt(lastWidth.toFloat() * lastHeight) * 0.005f
            val hsv = FloatArray(3)
            // Layout restarts the HSV state from finalColor, so a color set from outside before
            // drawing puts the markers in the right places.
            Color.colorToHSV(finalColor, hsv)
            hue = hsv[0]
            saturation = hsv[1]
            value = hsv[2]
            // All areas are fractions of the view. The square spans 3–80% of the width and 3–70%
            // of the height, the hue bar 85–95.5% of the width, the alpha bar 74.5–81.5% of the
            // height, and the buttons 86–98%.
            pickerRect = RectF(lastWidth * .03f, lastHeight * .03f, lastWidth * .80f, lastHeight * .70f)
            blackGradient = LinearGradient(
                    pickerRect.centerX(), pickerRect.top,
                    pickerRect.centerX(), pickerRect.bottom,
                    Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP)
            saturationGradient = LinearGradient(
                    pickerRect.left, pickerRect.centerY(),
                    pickerRect.right, pickerRect.centerY(),
                    Color.WHITE, Color.HSVToColor(floatArrayOf(hue, 1.0f, 1.0f)), Shader.TileMode.CLAMP)
            blackPaint.isDither = true
            blackPaint.shader = blackGradient
            saturationPaint.isDither = true
            saturationPaint.shader = saturationGradient
            hueRect = RectF(lastWidth * .85f, lastHeight * .03f, lastWidth * .955f, lastHeight * .70f)
            // The hue touch area is wider than the bar (84% to the right edge) but shares its top
            // and bottom, so a first touch's y is already in range.
            hueTouchRect = RectF(lastWidth * .84f, hueRect.top, lastWidth * 1f, hueRect.bottom)
            hueGradient = LinearGradient(
                    hueRect.centerX(), hueRect.top,
                    hueRect.centerX(), hueRect.bottom,
                    hueColors, huePositions, Shader.TileMode.CLAMP)
            huePaint.isDither = true
            huePaint.shader = hueGradient
            markerHalfHeight = hueRect.height() * .015f
            alphaRect = RectF(lastWidth * .03f, lastHeight * .745f, lastWidth * .97f, lastHeight * .815f)
            // The alpha touch area reaches 1.5% of the view height above and below the bar, with
            // the same left and right edges.
            alphaTouchRect = RectF(alphaRect.left, alphaRect.top - lastHeight * .015f, alphaRect.right, alphaRect.bottom + lastHeight * .015f)
            alphaPaint.isDither = true
            // Markers are placed from the stored state, which is the inverse of the touch math.
            markerY = valueToY(value)
            markerX = saturationToX(saturation)
            hueMarkerY = hueToY(hue)
            alphaMarkerX = alphaToX(colorAlpha)
            markerStrokePaint.style = Paint.Style.STROKE
            hueMarkerRect = RectF(
                    hueRect.left - hueRect.width() * 0.15f, hueMarkerY - markerHalfHeight,
                    hueRect.right + hueRect.width() * 0.15f, hueMarkerY + markerHalfHeight
            )
            alphaMarkerRect = RectF(
                    alphaMarkerX - markerHalfHeight, alphaRect.top - alphaRect.height() * 0.15f,
                    alphaMarkerX + markerHalfHeight, alphaRect.bottom + alphaRect.height() * 0.15f
            )
            resetButtonRect = RectF(lastWidth * .03f, lastHeight * .86f, lastWidth * .45f, lastHeight * 0.98f)
            setButtonRect = RectF(lastWidth * .55f, lastHeight * .86f, lastWidth * .97f, lastHeight * 0.98f)
            val tf = Typeface.create("sans-serif", Typeface.NORMAL)
            this.setTextPaint.typeface = tf
            this.setTextPaint.textSize = lastHeight * .065f
            val setTextBounds = Rect()
            this.setTextPaint.getTextBounds(setLabel, 0, setLabel.length, setTextBounds)
            setTextX = setButtonRect.centerX() - setTextBounds.width() * 0.5f
            setTextY = setButtonRect.centerY() + setTextBounds.height() * 0.5f
            this.resetTextPaint.typeface = tf
            this.resetTextPaint.textSize = lastHeight * .065f
            val resetTextBounds = Rect()
            this.resetTextPaint.getTextBounds(resetLabel, 0, resetLabel.length, resetTextBounds)
            resetTextX = resetButtonRect.centerX() - resetTextBounds.width() * 0.5f
            resetTextY = resetButtonRect.centerY() + resetTextBounds.height() * 0.5f
            updateSetTextColor()
            updateResetTextColor()
            updateAlphaShader()
            // Assets are read again on every relayout.
            alphaBarImage = loadAssetBitmap("drawables/alphabar.jpg")
            setBarImage = loadAssetBitmap("drawables/setbar.jpg")
        }
        // Skips drawing until a layout with a nonzero width has run.
        if (lastWidth != 0) {
            // Horizontal white-to-hue, then vertical transparent-to-black on top, gives the
            // saturation/value square.
            canvas.drawRect(pickerRect, saturationPaint)
            canvas.drawRect(pickerRect, blackPaint)
            canvas.drawRect(hueRect, huePaint)
            if (alphaBarImage != null) {
                // The image goes first so the semi-transparent end of the alpha gradient shows it
                // through.
                canvas.drawBitmap(alphaBarImage!!, null, alphaRect, null)
            }
            canvas.drawRect(alphaRect, alphaPaint)
            markerStrokePaint.color = markerColor
            markerStrokePaint.strokeWidth = scale * 1.0f
            canvas.drawCircle(markerX, markerY, scale * 3.8f, markerStrokePaint)
            markerStrokePaint.color = outlineColor
            markerStrokePaint.strokeWidth = scale * 1.5f
            canvas.drawRoundRect(hueMarkerRect, scale * 3.0f, scale * 0.3f, markerStrokePaint)
            canvas.drawRoundRect(alphaMarkerRect, scale * 3.0f, scale * 0.3f, markerStrokePaint)
            // The Set button gets the image behind its preview only when the chosen color is
            // translucent.
            if (colorAlpha < 1) {
                if (setBarImage != null)
                    canvas.drawBitmap(setBarImage!!, null, setButtonRect, null)
            }
            previewPaint.style = Paint.Style.FILL
            // The preview uses finalColor with colorAlpha applied; at full alpha finalColor is
            // used as is.
            if (colorAlpha < 1) run {
                previewPaint.color = Color.argb(
                        (colorAlpha * 255f).toInt(),
                        Color.red(finalColor),
                        Color.green(finalColor),
                        Color.blue(finalColor)
                )
            } else
                previewPaint.color = finalColor
            canvas.drawRect(setButtonRect, previewPaint)
            previewPaint.color = borderColor
            previewPaint.style = Paint.Style.STROKE
            // The border stroke is drawn over the preview fill; the same STROKE paint then
            // outlines the square.
            canvas.drawRect(setButtonRect, previewPaint)
            //Outer border (draw after to prevent fill)
            canvas.drawRect(pickerRect, previewPaint)
            // The Reset button shows the image only when defaultColor has alpha below 255, as
            // found in updateResetTextColor.
            if (hasTransparency) {
                if (setBarImage != null)
                    canvas.drawBitmap(setBarImage!!, null, resetButtonRect, null)
            }
            defaultColorPaint.style = Paint.Style.FILL
            defaultColorPaint.color = defaultColor
            // defaultColor is drawn with its own alpha, so the image above shows through a
            // translucent default.
            canvas.drawRect(resetButtonRect, defaultColorPaint)
            defaultColorPaint.color = borderColor
            defaultColorPaint.style = Paint.Style.STROKE
            canvas.drawRect(resetButtonRect, defaultColorPaint)
            canvas.drawText(setLabel, setTextX, setTextY, setTextPaint)
            canvas.drawText(resetLabel, resetTextX, resetTextY, resetTextPaint)
        }
    }

    /**
     * Always returns true, so the view keeps getting the whole gesture. Each path ends with
     * invalidate so the new state is redrawn.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null) {
            when (ev.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                    var x = ev.x
                    var y = ev.y
                    // The control hit by the first DOWN/MOVE while idle becomes the drag target.
                    // Later moves stay with that control even outside its rect, and are clamped to
                    // it until ACTION_UP or ACTION_CANCEL returns to idle. The set and reset
                    // buttons answer only the DOWN.
                    if (dragState == idleState) {
                        // The first hit only changes state inside one of these areas; touches
                        // elsewhere while idle change nothing unless they are a DOWN on a button.
                        if (pickerRect.contains(x, y)) {
                            markerX = x
                            markerY = y
                            // For example, a touch at the horizontal middle and a quarter down the
                            // square gives saturation 0.5 and value 0.75 at the current hue.
                            finalColor = Color.HSVToColor(floatArrayOf(hue, xToSaturation(x), yToValue(y)))
                            updateSetTextColor()
                            updateAlphaShader()
                            dragState = pickerDragState
                        } else if (hueTouchRect.contains(x, y)) {
                            hueMarkerRect.top = y - markerHalfHeight
                            hueMarkerRect.bottom = y + markerHalfHeight
                            hueMarkerY = y
                            // This rebuilds the square's gradient for the new hue; yToHue stores
                            // the hue, and the next line computes the same hue again.
                            updateSaturationGradient(y)
                            finalColor = Color.HSVToColor(floatArrayOf(yToHue(y), saturation, value))
                            updateSetTextColor()
                            updateAlphaShader()
                            dragState = hueDragState
                        } else if (alphaTouchRect.contains(x, y)) {
                            alphaMarkerRect.left = x - markerHalfHeight
                            alphaMarkerRect.right = x + markerHalfHeight
                            alphaMarkerX = x
                            // Alpha rises toward the left. A touch a quarter of the way from the
                            // left gives (0.75 * width) / width = 0.75.
                            colorAlpha = (alphaRect.right - x) / alphaRect.width()
                            dragState = alphaDragState
                            // Only the text colors are updated; the alpha gradient keeps using
                            // finalColor.
                            updateSetTextColor()
                        } else if (ev.actionMasked == MotionEvent.ACTION_DOWN && setButtonRect.contains(x, y)) {
                            listener?.onSetClicked()
                        } else if (ev.actionMasked == MotionEvent.ACTION_DOWN && resetButtonRect.contains(x, y)) {
                            listener?.onResetClicked()
                        }
                    } else if (dragState == pickerDragState) {
                        // While dragging, the point is clamped to the square, so saturation and
                        // value stay within 0..1.
                        if (x < pickerRect.left) x = pickerRect.left
                        if (x > pickerRect.right) x = pickerRect.right
                        if (y < pickerRect.top) y = pickerRect.top
                        if (y > pickerRect.bottom) y = pickerRect.bottom
                        markerX = x
                        markerY = y
                        finalColor = Color.HSVToColor(floatArrayOf(hue, xToSaturation(x), yToValue(y)))
                        updateSetTextColor()
                        updateAlphaShader()
                    } else if (dragState == hueDragState) {
                        // Clamping keeps the hue within 0..360 while the finger is above or below
                        // the bar.
                        if (y < hueRect.top)
                            y = hueRect.top
                        if (y > hueRect.bottom)
                            y = hueRect.bottom
                        hueMarkerRect.top = y - markerHalfHeight
                        hueMarkerRect.bottom = y + markerHalfHeight
                        hueMarkerY = y
                        updateSaturationGradient(y)
                        finalColor = Color.HSVToColor(floatArrayOf(yToHue(y), saturation, value))
                        updateSetTextColor()
                        updateAlphaShader()
                    } else if (dragState == alphaDragState) {
                        // Clamping keeps colorAlpha within 0..1.
                        if (x < alphaRect.left)
                            x = alphaRect.left
                        if (x > alphaRect.right)
                            x = alphaRect.right
                        alphaMarkerRect.left = x - markerHalfHeight
                        alphaMarkerRect.right = x + markerHalfHeight
                        alphaMarkerX = x
                        colorAlpha = (alphaRect.right - x) / alphaRect.width()
                        updateSetTextColor()
                    }
                }
                // Ending or cancelling the gesture frees the drag target for the next DOWN.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    dragState = idleState
                    invalidate()
                    return true
                }
                else -> {
                    // Other actions, such as extra pointers, change no state and only redraw.
                    invalidate()
                    return true
                }
            }
        }
        // Reached after any DOWN or MOVE, or for a null event.
        invalidate()
        return true
    }

    /**
     * Inverse of yToHue. For example, hue 90 sits a quarter of the bar's height above its bottom.
     */
    private fun hueToY(hue: Float): Float {
        return hueRect.bottom - hueRect.height() * hue / 360.0f
    }

    /**
     * Rebuilds the square's horizontal gradient from white to the fully saturated, full-value
     * color of the hue at y, and stores that hue.
     */
    private fun updateSaturationGradient(y: Float) {
        saturationGradient = LinearGradient(
                pickerRect.left, pickerRect.centerY(),
                pickerRect.right, pickerRect.centerY(),
                Color.WHITE, Color.HSVToColor(floatArrayOf(yToHue(y), 1.0f, 1.0f)), Shader.TileMode.CLAMP)
        saturationPaint.shader = saturationGradient
    }

    /**
     * Inverse of the alpha touch math. For example, alpha 1 maps to the left edge and alpha 0 to
     * the right edge.
     */
    private fun alphaToX(alpha: Float): Float {
        return alphaRect.right - alpha * alphaRect.width()
    }

    /**
     * Passing null removes the listener, so Set and Reset taps are then ignored.
     */
    fun setListener(listener: ColorPickerActionListener?) {
        this.listener = listener
    }

    private var listener: ColorPickerActionListener? = null

    /**
     * Returns null when the asset cannot be opened, and also when BitmapFactory cannot decode it.
     * The stream is closed in every case, and a failing close is ignored.
     */
    private fun loadAssetBitmap(filename: String): Bitmap? {
        var stream: InputStream? = null
        try {
            stream = this.context.assets.open(filename)
            return BitmapFactory.decodeStream(stream)
        } catch (ex: IOException) {
            return null
        } finally {
            if (stream != null) {
                try {
                    stream.close()
                } catch (ex: IOException) {
                    //At least we tried, image is left blank.
                }

            }
        }
    }
}
