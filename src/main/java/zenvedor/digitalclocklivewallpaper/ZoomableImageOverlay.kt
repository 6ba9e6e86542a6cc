/*
 * Places one image on a RelativeLayout, centered on a fractional anchor, and can add two button
 * groups: one steps the image's alpha and the other steps its size by scaling. A
 * ZoomOverlayBuilder collects the settings, and build() passes it to the private constructor. The
 * init block copies every value and then calls setupViews once, which creates all views, adds them
 * to the layout and attaches the touch listeners. An overlay can refer to a parent overlay; with
 * syncParent set, a drag also moves the parent's image with the pointer, and a zoom sends the same
 * factor to the parent through applyZoomScale. Horizontal positions scale by screenWidth, while
 * vertical positions, image sizes and button sizes scale by screenScale.
 */
package zenvedor.digitalclocklivewallpaper

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide

/**
 * Instances come only from ZoomOverlayBuilder.build(), and setupViews runs inside init, so
 * imageView and all buttons already exist in the layout when build() returns.
 */
class ZoomableImageOverlay private constructor(builder: ZoomOverlayBuilder) {

    private val layout: RelativeLayout
    private val screenWidth: Float
    private val screenScale: Float
    /**
     * Overlay whose image follows this one's drags and zoom steps when syncParent is true; it must
     * be non-null in that case, because the listeners dereference it with !!.
     */
    private var parent: ZoomableImageOverlay?

    private val imageWidth: Float
    private val imageHeight: Float
    private val anchorX: Float
    private val anchorY: Float
    /**
     * Given in the same fractional units as anchorX and anchorY; applyZoomScale uses their
     * difference from the anchor to move the zoom pivot.
     */
    private val pivotX: Float
    private val pivotY: Float
    private val imagePath: String
    private val imageResId: Int
    private val context: Context
    /**
     * Opacity from 0 to 1. It is multiplied by 255 for imageAlpha and is also the first button's
     * starting level.
     */
    private val initialAlpha: Float
    private val hasFirstButton: Boolean
    private val hasSecondButton: Boolean
    private val firstButtonPos: String?
    private val secondButtonPos: String?
    private val firstButtonText: String?
    private val secondButtonText: String?
    private val minScale: Float
    private val maxScale: Float
    private val minSize: Float
    private val maxSize: Float
    private val syncParent: Boolean
    private val disableDrag: Boolean

    private lateinit var imageView: ImageView
    /**
     * Level changed by the first button's plus and minus and turned into imageAlpha; the zoom
     * handlers use their own local scale, so this field never holds the zoom factor.
     */
    private var scale = 1f
    /**
     * Size stepped by the second button, in the units of imageHeight; the zoom factor applied to
     * the view is currentSize / imageHeight.
     */
    private var currentSize = 0f
    /**
     * Pixels by which the image is wider than the screen, or 0; it is used as a negative left
     * margin and added back in translationX.
     */
    private var leftOverflow = 0f

    private var dragging = false
    /**
     * Pointer position minus the image translation at ACTION_DOWN, kept so the grabbed point stays
     * under the finger during ACTION_MOVE.
     */
    private var dragOffsetX = 0f
    private var dragOffsetY = 0f
    /**
     * Same offset taken against the parent's image, so the parent moves with the pointer from its
     * own starting position.
     */
    private var groupOffsetX = 0f
    private var groupOffsetY = 0f

    /**
     * Stays true until applyZoomScale first runs, so the pivot shift is added only once; without
     * it every zoom step would push the pivot further.
     */
    private var pivotPending = true

    /**
     * Read by a child overlay on its parent instance to compute groupOffsetX and groupOffsetY.
     */
    private fun getImageTranslationX(): Float = imageView.translationX
    private fun getImageTranslationY(): Float = imageView.translationY

    init {
        context = builder.getContext()
        layout = builder.getLayout()
        screenWidth = builder.getScreenWidth()
        screenScale = builder.getScreenScale()

        imagePath = builder.getImagePath()
        imageResId = builder.getImageResId()
        imageWidth = builder.getImageWidth()
        imageHeight = builder.getImageHeight()
        anchorX = builder.getAnchorX()
        anchorY = builder.getAnchorY()
        pivotX = builder.getPivotX()
        pivotY = builder.getPivotY()
        initialAlpha = builder.getInitialAlpha()
        hasFirstButton = builder.isFirstButtonEnabled()
        hasSecondButton = builder.isSecondButtonEnabled()
        firstButtonPos = builder.getFirstButtonPos()
        secondButtonPos = builder.getSecondButtonPos()
        firstButtonText = builder.getFirstButtonText()
        secondButtonText = builder.getSecondButtonText()
        minScale = builder.getMinScale()
        maxScale = builder.getMaxScale()
        minSize = builder.getMinSize()
        maxSize = builder.getMaxSize()
        syncParent = builder.isSyncParent()
        parent = builder.getParent()
        disableDrag = builder.isDisableDrag()

        setupViews()
    }

    /**
     * Called on the parent by a child's zoom handler. On the first call it moves this image's
     * pivot from its current value by the pivot minus anchor gap, x in screenWidth units and y in
     * screenScale units: pivotX 0.6, anchorX 0.5 and screenWidth 1080 move it 108 px right. It
     * then sets both scale axes, so the image grows around that point.
     */
    private fun applyZoomScale(scale: Float) {
        if (pivotPending) {
            imageView.pivotX += (pivotX - anchorX) * screenWidth
            imageView.pivotY += (pivotY - anchorY) * screenScale
            pivotPending = false
        }
        imageView.scaleX = scale
        imageView.scaleY = scale
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupViews() {
        imageView = ImageView(context)

        // Image width and height are given in screenScale units, so 0.6 with a screenScale of 2000
        // gives a 1200 px wide view.
        val imgW = (imageWidth * screenScale).toInt()
        val imgH = (imageHeight * screenScale).toInt()

        val params = RelativeLayout.LayoutParams(imgW, imgH)

        // Example: 1200 px on a 1080 px wide screen gives an overflow of 120, so the view starts
        // 120 px left of the layout edge.
        if (imageWidth * screenScale > screenWidth) {
            leftOverflow = imageWidth * screenScale - screenWidth
            params.leftMargin = -leftOverflow.toInt()
        }

        imageView.layoutParams = params

        // Centers the image horizontally on the anchor. Continuing the example with anchorX 0.5:
        // 120 + 540 − 600 = 60, and with the −120 margin the left edge lands at −60 and the center
        // at 540, the middle of the screen.
        imageView.translationX = leftOverflow + (anchorX * screenWidth) - (imageWidth * 0.5f * screenScale)
        // Vertical centering uses screenScale, not a screen height, as the unit for anchorY.
        imageView.translationY = (anchorY * screenScale) - (imageHeight * 0.5f * screenScale)

        // A non-zero resource id takes priority; otherwise imagePath is read from the app's assets
        // folder.
        if (imageResId != 0) {
            Glide.with(context).load(imageResId).into(imageView)
        } else {
            Glide.with(context).load("file:///android_asset/$imagePath").into(imageView)
        }

        // Maps the 0..1 alpha to 0..255 with truncation, so 0.5 gives 127.
        imageView.imageAlpha = (initialAlpha * 255).toInt()
        layout.addView(imageView)

        // 🔹 DRAGGING (disabled if disableDrag == true)
        if (!disableDrag) {
            // Translations follow raw screen coordinates. Example: ACTION_DOWN at rawX 500 with
            // translationX 300 stores an offset of 200, and a move to 560 sets translationX to
            // 360.
            imageView.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            dragging = true
                            dragOffsetX = event.rawX - imageView.translationX
                            dragOffsetY = event.rawY - imageView.translationY

                            // Needs a non-null parent; the parent's offset is taken from the same
                            // touch-down point.
                            if (syncParent) {
                                groupOffsetX = event.rawX - parent!!.getImageTranslationX()
                                groupOffsetY = event.rawY - parent!!.getImageTranslationY()
                            }
                        }
                        MotionEvent.ACTION_MOVE -> if (dragging) {
                            imageView.translationX = event.rawX - dragOffsetX
                            imageView.translationY = event.rawY - dragOffsetY

                            if (syncParent) {
                                parent!!.setImageTranslation(
                                    event.rawX - groupOffsetX,
                                    event.rawY - groupOffsetY
                                )
                            }
                        }
                        MotionEvent.ACTION_UP -> dragging = false
                    }
                    // Returning true consumes the whole gesture, so this view keeps receiving the
                    // MOVE and UP events.
                    return true
                }
            })
        }

        // A screenWidth larger than screenScale counts as landscape and selects the larger button,
        // icon and text sizes; the two branches below recompute the same value.
        var AxisLandscape = screenWidth > screenScale

        // 🔹 FIRST BUTTON (image alpha up/down with plus/minus)
        if (hasFirstButton) {
            AxisLandscape = screenWidth > screenScale
            val zoomButton = Button(context)

            val buttonParams = RelativeLayout.LayoutParams(
                toScreenPx(if (AxisLandscape) 220f else 120f).toInt(),
                toScreenPx(if (AxisLandscape) 120f else 70f).toInt()
            )

            // Each pattern must match the whole string exactly. A position that matches none adds
            // no rule, which leaves the button at the layout's top-left. The down positions add a
            // top margin a little larger than the button height (123 against 120, 72 against 70),
            // so they sit just under an up button on the same side.
            when {
                firstButtonPos!!.matches("left up".toRegex()) -> buttonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                firstButtonPos.matches("left down".toRegex()) -> {
                    buttonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    buttonParams.topMargin = toScreenPx(if (AxisLandscape) 123f else 72f).toInt()
                }
                firstButtonPos.matches("center".toRegex()) -> buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
                firstButtonPos.matches("right up".toRegex()) -> buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                firstButtonPos.matches("right down".toRegex()) -> {
                    buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    buttonParams.topMargin = toScreenPx(if (AxisLandscape) 123f else 72f).toInt()
                }
            }

            zoomButton.layoutParams = buttonParams
            styleText(zoomButton, toScreenPx(if (AxisLandscape) 23f else 18f), Color.BLACK, firstButtonText, Gravity.CENTER_HORIZONTAL or Gravity.TOP)
            zoomButton.isAllCaps = false
            zoomButton.setBackgroundResource(R.drawable.buttons_back)
            // A generated id lets the plus and minus icons align to this button through relative
            // rules.
            zoomButton.id = View.generateViewId()
            layout.addView(zoomButton)

            val plusButton = ImageView(context)
            val plusParams = RelativeLayout.LayoutParams(
                toScreenPx(if (AxisLandscape) 70f else 35f).toInt(),
                toScreenPx(if (AxisLandscape) 70f else 35f).toInt()
            )
            plusButton.layoutParams = plusParams
            // ALIGN_END exists from API 17. ALIGN_RIGHT is added as well, so older versions also
            // put the icon at the button's right edge; ALIGN_BOTTOM plus the margins inset it from
            // the bottom corner.
            if (Build.VERSION.SDK_INT >= 17) plusParams.addRule(RelativeLayout.ALIGN_END, zoomButton.id)
            plusParams.addRule(RelativeLayout.ALIGN_RIGHT, zoomButton.id)
            plusParams.addRule(RelativeLayout.ALIGN_BOTTOM, zoomButton.id)
            plusParams.rightMargin = toScreenPx(if (AxisLandscape) 30f else 20f).toInt()
            plusParams.bottomMargin = toScreenPx(if (AxisLandscape) 5f else 3f).toInt()

            Glide.with(context).load("file:///android_asset/drawables/zoom_plus.png").into(plusButton)
            layout.addView(plusButton)

            val minusButton = ImageView(context)
            val minusParams = RelativeLayout.LayoutParams(
                toScreenPx(if (AxisLandscape) 70f else 35f).toInt(),
                toScreenPx(if (AxisLandscape) 70f else 35f).toInt()
            )
            minusButton.layoutParams = minusParams
            // Mirror of the plus icon: the minus icon goes to the button's left or start edge with
            // the same insets.
            if (Build.VERSION.SDK_INT >= 17) minusParams.addRule(RelativeLayout.ALIGN_START, zoomButton.id)
            minusParams.addRule(RelativeLayout.ALIGN_LEFT, zoomButton.id)
            minusParams.addRule(RelativeLayout.ALIGN_BOTTOM, zoomButton.id)
            minusParams.leftMargin = toScreenPx(if (AxisLandscape) 30f else 20f).toInt()
            minusParams.bottomMargin = toScreenPx(if (AxisLandscape) 5f else 3f).toInt()

            Glide.with(context).load("file:///android_asset/drawables/zoom_minus.png").into(minusButton)
            layout.addView(minusButton)

            // The alpha level starts at initialAlpha. Each press moves it by a tenth of the min to
            // max range, so min 0.2 and max 1 give a step of 0.08.
            scale = initialAlpha
            val step = (maxScale - minScale) * 0.1f

            plusButton.setOnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    animatePulse(v)

                    scale += step
                    // Reaching maxScale snaps the level to 1, fully opaque. Otherwise, for
                    // example, 0.5 + 0.08 = 0.58 gives an imageAlpha of 147.
                    if (scale >= maxScale) scale = 1f

                    imageView.imageAlpha = (scale * 255).toInt()
                }
                true
            }

            minusButton.setOnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    animatePulse(v)

                    scale -= step
                    // At or below minScale the level drops to 0, so the image becomes fully
                    // transparent.
                    if (scale <= minScale) scale = 0f

                    imageView.imageAlpha = (scale * 255).toInt()
                }
                true
            }
        }

        // 🔹 SECOND BUTTON (zoom in/out with plus/minus)
        if (hasSecondButton) {
            // Laid out the same way as the first group; only the position, the text and the
            // handlers differ.
            val zoomButton = Button(context)
            AxisLandscape = screenWidth > screenScale
            val buttonParams = RelativeLayout.LayoutParams(
                toScreenPx(if (AxisLandscape) 220f else 120f).toInt(),
                toScreenPx(if (AxisLandscape) 120f else 70f).toInt()
            )

            when {
                secondButtonPos!!.matches("left up".toRegex()) -> buttonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                secondButtonPos.matches("left down".toRegex()) -> {
                    buttonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    buttonParams.topMargin = toScreenPx(if (AxisLandscape) 123f else 72f).toInt()
                }
                secondButtonPos.matches("center".toRegex()) -> buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
                secondButtonPos.matches("right up".toRegex()) -> buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                secondButtonPos.matches("right down".toRegex()) -> {
                    buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    buttonParams.topMargin = toScreenPx(if (AxisLandscape) 123f else 72f).toInt()
                }
            }

            zoomButton.layoutParams = buttonParams
            styleText(zoomButton, toScreenPx(if (AxisLandscape) 23f else 18f), Color.BLACK, secondButtonText, Gravity.CENTER_HORIZONTAL or Gravity.TOP)
            zoomButton.isAllCaps = false
            zoomButton.setBackgroundResource(R.drawable.buttons_back)
            zoomButton.id = View.generateViewId()
            layout.addView(zoomButton)

            val plusButton = ImageView(context)
            val plusParams = RelativeLayout.LayoutParams(
                toScreenPx(if (AxisLandscape) 70f else 35f).toInt(),
                toScreenPx(if (AxisLandscape) 70f else 35f).toInt()
            )
            plusButton.layoutParams = plusParams
            if (Build.VERSION.SDK_INT >= 17) plusParams.addRule(RelativeLayout.ALIGN_END, zoomButton.id)
            plusParams.addRule(RelativeLayout.ALIGN_RIGHT, zoomButton.id)
            plusParams.addRule(RelativeLayout.ALIGN_BOTTOM, zoomButton.id)
            plusParams.rightMargin = toScreenPx(if (AxisLandscape) 30f else 20f).toInt()
            plusParams.bottomMargin = toScreenPx(if (AxisLandscape) 5f else 3f).toInt()

            Glide.with(context).load("file:///android_asset/drawables/zoom_plus.png").into(plusButton)
            layout.addView(plusButton)

            val minusButton = ImageView(context)
            val minusParams = RelativeLayout.LayoutParams(
                toScreenPx(if (AxisLandscape) 70f else 35f).toInt(),
                toScreenPx(if (AxisLandscape) 70f else 35f).toInt()
            )
            minusButton.layoutParams = minusParams
            if (Build.VERSION.SDK_INT >= 17) minusParams.addRule(RelativeLayout.ALIGN_START, zoomButton.id)
            minusParams.addRule(RelativeLayout.ALIGN_LEFT, zoomButton.id)
            minusParams.addRule(RelativeLayout.ALIGN_BOTTOM, zoomButton.id)
            minusParams.leftMargin = toScreenPx(if (AxisLandscape) 30f else 20f).toInt()
            minusParams.bottomMargin = toScreenPx(if (AxisLandscape) 5f else 3f).toInt()

            Glide.with(context).load("file:///android_asset/drawables/zoom_minus.png").into(minusButton)
            layout.addView(minusButton)

            // Size starts at imageHeight, so the first factor is 1. The step is a twentieth of the
            // range, so 200 to 600 gives 20.
            currentSize = imageHeight
            val step = (maxSize - minSize) / 20
            plusButton.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        animatePulse(v)

                        // The check comes before the add, so the size can pass maxSize by up to
                        // one step. Example: imageHeight 400 grows to 420, a factor of 1.05.
                        if (getCurrentSize() <= maxSize)
                            currentSize = getCurrentSize() + step

                        if (this@ZoomableImageOverlay::imageView.isInitialized) {
                            val scale = getCurrentSize() / imageHeight
                            imageView.scaleX = scale
                            imageView.scaleY = scale

                            // The parent receives the same factor through applyZoomScale, which
                            // also shifts its pivot on first use.
                            if (syncParent)
                                parent!!.applyZoomScale(scale)
                        }
                    }
                    return true
                }
            })

            minusButton.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        animatePulse(v)

                        // Mirror of the plus check: the size can end up to one step below minSize.
                        if (getCurrentSize() >= minSize)
                            currentSize = getCurrentSize() - step

                        if (this@ZoomableImageOverlay::imageView.isInitialized) {
                            val scale = getCurrentSize() / imageHeight
                            imageView.scaleX = scale
                            imageView.scaleY = scale

                            if (syncParent)
                                parent!!.applyZoomScale(scale)
                        }
                    }
                    return true
                }
            })
        }
    }

    /**
     * Linear in screenScale, not in display density, so button and text sizes keep the same
     * proportion to screenScale on any device; the result is in raw pixels.
     */
    private fun toScreenPx(dp: Float): Float = dp * 0.00145833f * screenScale

    private fun styleText(
        view: TextView,
        textSize: Float,
        color: Int,
        text: String?,
        gravity: Int
    ) {
        val font = Typeface.create("sans-serif", Typeface.NORMAL)
        // COMPLEX_UNIT_PX takes the toScreenPx value as pixels with no further density scaling.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        view.text = text
        view.setTextColor(color)
        view.gravity = gravity
        view.typeface = font
    }

    /**
     * Press feedback: both scale axes jump to 0.75, then after 50 ms return to 1. The zero
     * durations make each change instant, and playSequentially makes the restore wait for the
     * shrink.
     */
    private fun animatePulse(caller: View) {
        caller.clearAnimation()
        val animatorSet = AnimatorSet()
        val pressDown = AnimatorSet()
        val release = AnimatorSet()

        pressDown.playTogether(
            ObjectAnimator.ofFloat(caller, "scaleX", 0.75f),
            ObjectAnimator.ofFloat(caller, "scaleY", 0.75f)
        )
        pressDown.duration = 0

        release.playTogether(
            ObjectAnimator.ofFloat(caller, "scaleX", 1f),
            ObjectAnimator.ofFloat(caller, "scaleY", 1f)
        )
        release.duration = 0
        release.startDelay = 50

        animatorSet.playSequentially(pressDown, release)
        animatorSet.start()
    }

    /**
     * Guarded by isInitialized, so it does nothing before the image view exists.
     */
    fun clearBackground() {
        if (::imageView.isInitialized) {
            imageView.background = null
        }
    }

    fun getCurrentSize(): Float = currentSize

    /**
     * Center as a fraction of screenWidth. view.x includes the left margin and the translation,
     * and width is the unscaled layout width, so zoom does not change it. Example: x 100, width
     * 400 and screenWidth 1000 give 0.3. Before layout the width is 0.
     */
    fun getImageCenterX(): Float = (imageView.x + imageView.width * 0.5f) / screenWidth

    /**
     * Same as getImageCenterX, but vertical and divided by screenScale.
     */
    fun getImageCenterY(): Float = (imageView.y + imageView.height * 0.5f) / screenScale

    /**
     * Returns the first button's alpha level, or 1 by default, not the zoom factor.
     */
    fun getScaleFactor(): Float = scale

    /**
     * Private, yet other instances of this class can call it; a child's drag handler uses it to
     * move its parent's image.
     */
    private fun setImageTranslation(translationX: Float, translationY: Float) {
        imageView.translationX = translationX
        imageView.translationY = translationY
    }

    /**
     * Collects settings through chained setters that each return the builder; the getters are what
     * the overlay's init reads. setImagePath must be called before build(), because init reads the
     * lateinit imagePath and would throw if it was never set.
     */
    class ZoomOverlayBuilder(
        private val ctx: Context,
        private val layout: RelativeLayout,
        private val screenWidth: Float,
        private val screenScale: Float
    ) {
        private lateinit var imagePath: String
        /**
         * Zero means the image is loaded from imagePath instead.
         */
        private var imageResId: Int = 0
        private var imageWidth: Float = 0f
        private var imageHeight: Float = 0f
        /**
         * Fractions: x is multiplied by screenWidth and y by screenScale.
         */
        private var anchorX: Float = 0f
        private var anchorY: Float = 0f
        private var pivotX: Float = 0f
        private var pivotY: Float = 0f
        /**
         * Default of 1 leaves the image fully opaque unless setFirstButton supplies another value.
         */
        private var initialAlpha: Float = 1f
        private var firstButtonEnabled: Boolean = false
        private var secondButtonEnabled: Boolean = false
        private var firstButtonPosText: String? = null
        private var secondButtonPos: String? = null
        private var firstButtonText: String? = null
        private var secondButtonText: String? = null
        private var minScale: Float = 0f
        private var maxScale: Float = 0f
        private var minSize: Float = 0f
        private var maxSize: Float = 0f
        private var syncParent: Boolean = false
        private var parent: ZoomableImageOverlay? = null
        private var disableDrag: Boolean = false

        fun setImagePath(picPng: String): ZoomOverlayBuilder {
            this.imagePath = picPng
            return this
        }

        fun setImageSize(w: Float, h: Float): ZoomOverlayBuilder {
            this.imageWidth = w
            this.imageHeight = h
            return this
        }

        fun setAnchor(x: Float, y: Float): ZoomOverlayBuilder {
            this.anchorX = x
            this.anchorY = y
            return this
        }

        /**
         * Turns on the alpha group. alpha also becomes the image's starting opacity, and minS and
         * maxS bound the alpha level.
         */
        fun setFirstButton(
            buttonPos: String,
            text: String,
            alpha: Float,
            minS: Float,
            maxS: Float
        ): ZoomOverlayBuilder {
            this.firstButtonEnabled = true
            this.firstButtonPosText = buttonPos
            this.firstButtonText = text
            this.initialAlpha = alpha
            this.minScale = minS
            this.maxScale = maxS
            return this
        }

        /**
         * Turns on the zoom group; minS and maxS bound the size, in the same units as imageHeight.
         */
        fun setSecondButton(
            buttonPos: String,
            text: String,
            minS: Float,
            maxS: Float
        ): ZoomOverlayBuilder {
            this.secondButtonEnabled = true
            this.secondButtonPos = buttonPos
            this.secondButtonText = text
            this.minSize = minS
            this.maxSize = maxS
            return this
        }

        fun getImageWidth(): Float = imageWidth
        fun getImageHeight(): Float = imageHeight
        fun getInitialAlpha(): Float = initialAlpha
        fun getAnchorX(): Float = anchorX
        fun getAnchorY(): Float = anchorY
        fun getPivotX(): Float = pivotX
        fun getPivotY(): Float = pivotY

        fun isFirstButtonEnabled(): Boolean = firstButtonEnabled
        fun isSecondButtonEnabled(): Boolean = secondButtonEnabled
        fun getFirstButtonPos(): String? = firstButtonPosText
        fun getSecondButtonPos(): String? = secondButtonPos

        fun getFirstButtonText(): String? = firstButtonText
        fun getSecondButtonText(): String? = secondButtonText

        fun getMinScale(): Float = minScale
        fun getMaxScale(): Float = maxScale
        fun getMinSize(): Float = minSize
        fun getMaxSize(): Float = maxSize

        fun isSyncParent(): Boolean = syncParent

        fun getImagePath(): String = imagePath
        fun getImageResId(): Int = imageResId
        fun getContext(): Context = ctx
        fun getLayout(): RelativeLayout = layout
        fun getScreenWidth(): Float = screenWidth
        fun getParent(): ZoomableImageOverlay? = parent
        fun getScreenScale(): Float = screenScale

        /**
         * The new overlay creates its views and adds them to the layout immediately.
         */
        fun build(): ZoomableImageOverlay {
            return ZoomableImageOverlay(this)
        }

        /**
         * When true, no drag listener is attached to the image.
         */
        fun isDisableDrag(): Boolean = disableDrag
    }
}
