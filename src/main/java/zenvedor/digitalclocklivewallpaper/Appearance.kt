/*
 * Lets the user place, resize and set the opacity of the clock over the current wallpaper
 * background, then stores the result in ClockSettings2. onCreate reads the screen size to choose
 * portrait or landscape settings. It loads the background by picture type and takes the clock's
 * start position and opacity from saved values or per-background tables. It builds a
 * ZoomableImageOverlay with two control buttons, then adds an "Apply to all" check box and Set and
 * Reset buttons. Set saves values for the current orientation only, Reset clears the saved flags,
 * and both raise ClockSettings2.sharedFlag and finish.
 */
package zenvedor.digitalclocklivewallpaper

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.io.File

class Appearance : Activity() {

    /**
     * Screen size in pixels; every size on this screen is derived from these two values through
     * scaleDimen.
     */
    private var screenWidth = 0f
    private var screenHeight = 0f
    /**
     * A square screen counts as landscape because the test is width >= height.
     */
    private var landscape = false

    private lateinit var rootLayout: RelativeLayout
    private lateinit var prefs: ClockSettings2

    /**
     * Both callbacks return true, so the request started by submit() delivers nothing further; a
     * failed load leaves the layout's own background in place.
     */
    private val bitmapListener = object : RequestListener<Bitmap> {

        override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            // Posts to the UI thread so the background view is only changed there.
            runOnUiThread { this@Appearance.rootLayout.background = BitmapDrawable(this@Appearance.resources, resource) }
            return true
        }

        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
            return true
        }
    }

    private lateinit var clock: ZoomableImageOverlay

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appearance)

        prefs = ClockSettings2.getInstance(applicationContext)

        screenHeight = resources.displayMetrics.heightPixels.toFloat()
        screenWidth = resources.displayMetrics.widthPixels.toFloat()
        landscape = screenWidth >= screenHeight

        // Indexes the 16-entry position and opacity tables, so it must be 0..15 whenever a table
        // default is used.
        val backIndex = prefs.backIndex.get()

        val glide = Glide.with(this)
        rootLayout = findViewById(R.id.appearance)

        // Reads backIndex again from prefs; for example, landscape with index 3 gives "l/3".
        fun getPath(): String{
            return (if(landscape) "l/" else "p/") + prefs.backIndex.get()
        }

        // If picType matches none of the three modes, no background is set here.
        when (prefs.picType.get()) {
            prefs.index -> glide.asBitmap().load(ImageOptions().loadBitmap(this, getPath())).override(screenWidth.toInt(), screenHeight.toInt()).listener(bitmapListener).submit()
            // Memory and disk caching are turned off so that a replaced pic.jpg is read again
            // instead of an older cached copy being shown.
            prefs.modeSingle -> glide.asBitmap().load(Uri.fromFile(File(filesDir, "pic.jpg"))).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).override(screenWidth.toInt(), screenHeight.toInt()).listener(bitmapListener).submit()
            prefs.modeDouble -> rootLayout.setBackgroundColor(prefs.backgroundColor.get())
        }

        // Default (x, y) anchor pairs, one per background index, all within 0..1; the landscape
        // table places the clock differently for each background.
        val clockPositionsPort = arrayOf(floatArrayOf(0.5f, 0.37f), floatArrayOf(0.5f, 0.30f), floatArrayOf(0.5f, 0.28f), floatArrayOf(0.5f, 0.32f), floatArrayOf(0.5f, 0.27f), floatArrayOf(0.5f, 0.26f), floatArrayOf(0.5f, 0.273f), floatArrayOf(0.5f, 0.30f), floatArrayOf(0.5f, 0.27f), floatArrayOf(0.5f, 0.27f), floatArrayOf(0.5f, 0.28f), floatArrayOf(0.5f, 0.30f), floatArrayOf(0.5f, 0.35f), floatArrayOf(0.5f, 0.3f), floatArrayOf(0.5f, 0.3f), floatArrayOf(0.5f, 0.37f))
        val clockPositionslands = arrayOf(floatArrayOf(0.75f, 0.37f), floatArrayOf(0.5f, 0.65f), floatArrayOf(0.34f, 0.35f), floatArrayOf(0.24f, 0.35f), floatArrayOf(0.75f, 0.28f), floatArrayOf(0.28f, 0.43f), floatArrayOf(0.72f, 0.36f), floatArrayOf(0.28f, 0.35f), floatArrayOf(0.25f, 0.3f), floatArrayOf(0.75f, 0.65f), floatArrayOf(0.69f, 0.37f), floatArrayOf(0.3f, 0.27f), floatArrayOf(0.75f, 0.65f), floatArrayOf(0.5f, 0.55f), floatArrayOf(0.3f, 0.27f), floatArrayOf(0.75f, 0.37f))

        val currentPosX: Float
        val currentPosY: Float

        // A position saved by Set in this orientation wins; otherwise the table default for the
        // background is used.
        if (landscape) {
            if (prefs.landClicked.get()) {
                currentPosX = prefs.clockLandX.get()
                currentPosY = prefs.clockLandY.get()
            } else {
                currentPosX = clockPositionslands[backIndex][0]
                currentPosY = clockPositionslands[backIndex][1]
            }
        } else {
            if (prefs.portClicked.get()) {
                currentPosX = prefs.clockPortX.get()
                currentPosY = prefs.clockPortY.get()
            } else {
                currentPosX = clockPositionsPort[backIndex][0]
                currentPosY = clockPositionsPort[backIndex][1]
            }
        }

        // Default opacity per background; only index 0 starts below full opacity.
        val alphaValues1 = floatArrayOf(.9f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f)
        // The overlay's opacity control starts from this value, and Set compares against it to
        // decide whether the user changed it.
        val openingAlpha = if(prefs.alphaModified.get()) prefs.clockOpacity.get() else alphaValues1[backIndex]

        val clockOverlayBuilder = ZoomableImageOverlay.ZoomOverlayBuilder(this, rootLayout, screenWidth, screenHeight)
        clockOverlayBuilder.setImagePath("position.png")
        clockOverlayBuilder.setAnchor(currentPosX, currentPosY)
        // The first size argument is the stored size scaled by this factor; for example, a size of
        // 0.45 gives 1.9055 × 0.45 ≈ 0.857.
        val ratio = 1.9055f
        val mCurrentSizeRatio =ratio * if(landscape) prefs.clockSizeLand.get() else prefs.loadClockSizePort(screenWidth.toInt(), screenHeight.toInt())
        clockOverlayBuilder.setImageSize(mCurrentSizeRatio, if(landscape) prefs.clockSizeLand.get() else prefs.loadClockSizePort(screenWidth.toInt(), screenHeight.toInt()))
        // Landscape and portrait pass different numbers to the "Clock size" control: 0.25 and 0.5
        // versus 0.12 and 0.34.
        clockOverlayBuilder.setSecondButton("right up", "Clock size", if(landscape)0.25f else 0.12f, if(landscape) 0.5f else 0.34f)
        if(prefs.alphaModified.get()) {
            val selectedAlpha = prefs.clockOpacity.get()
            clockOverlayBuilder.setFirstButton("left up", "Opacity", selectedAlpha, 0f, 1f)
        } else {
            clockOverlayBuilder.setFirstButton("left up", "Opacity", openingAlpha, 0f, 1f)
        }
        clock = clockOverlayBuilder.build()

        val applyToAll = Button(this)

        // Local extension that loads the checked or unchecked picture from assets; any value other
        // than "yes" gives the unchecked one.
        fun RequestManager.loadAsset(param: String): RequestBuilder<Drawable> {
            return load("file:///android_asset/drawables/" + if(param=="yes") "checkyes.png" else "checkno.png")
        }

        // Widths and heights are design units; scaleDimen turns them into pixels for this screen.
        val applyToAllBtnParams = RelativeLayout.LayoutParams(scaleDimen(if (landscape) 35f + 185f else 30f + 90f).toInt(), scaleDimen(if (landscape) 50f else 35f).toInt())
        applyToAllBtnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        applyToAllBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        applyToAllBtnParams.topMargin = scaleDimen(if (landscape) 140f else 85f).toInt()
        styleText(applyToAll, scaleDimen(if(landscape)22f else 16f), Color.BLACK, " Apply to all", Gravity.START or Gravity.CENTER_VERTICAL)
        applyToAll.layoutParams = applyToAllBtnParams
        val drawableOpacity = GradientDrawable()
        drawableOpacity.cornerRadius = scaleDimen(8f)
        drawableOpacity.setColor(android.graphics.Color.parseColor("#CCFFFFFF"))
        applyToAll.background = drawableOpacity
        applyToAll.setPadding(0, 0, 0, 0)
        applyToAll.id = View.generateViewId()
        rootLayout.addView(applyToAll)

        val applyToAllChack = ImageView(this)
        // The check box keeps a 1.591 width-to-height ratio; in portrait, 34 units of height give
        // about 54.1 units of width.
        val applyToAllLPic = RelativeLayout.LayoutParams(scaleDimen(1.591f * if(landscape)48 else 34).toInt(), scaleDimen(if (landscape) 48f else 34f).toInt())
        // Pinned to the bottom-end corner of the Apply button; the negative right margin pushes it
        // 13 units past the button's edge.
        applyToAllLPic.addRule(RelativeLayout.ALIGN_BOTTOM, applyToAll.id)
        applyToAllLPic.addRule(RelativeLayout.ALIGN_END, applyToAll.id)
        applyToAllLPic.bottomMargin = scaleDimen(0.5f).toInt()
        applyToAllLPic.rightMargin = scaleDimen(-13f).toInt()
        applyToAllChack.layoutParams = applyToAllLPic
        Glide.with(this).loadAsset(if(prefs.applyOpacityToAllBacks.get()) "yes" else "no").into(applyToAllChack)
        applyToAllChack.setPadding(0,0,0,0)
        applyToAllChack.id = View.generateViewId()
        rootLayout.addView(applyToAllChack)

        val setButton = Button(this)

        val setButtonParams = RelativeLayout.LayoutParams(scaleDimen(if (landscape) 200f else 137f).toInt(), scaleDimen(if (landscape) 50f else 35f).toInt())
        // Set sits to the end of the centre view and Reset to its start, so the pair straddles the
        // middle of the bottom edge.
        setButtonParams.addRule(RelativeLayout.END_OF, R.id.ceneterAppearance)
        setButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        setButtonParams.bottomMargin = scaleDimen(if (landscape) 35f else 20f).toInt()
        setButtonParams.marginStart = scaleDimen(if (landscape) 13f else 8f).toInt()
        styleText(setButton, scaleDimen(if(landscape)25f else 18f), Color.BLACK, "Set", Gravity.CENTER)
        setButton.layoutParams = setButtonParams
        val drawableStops = GradientDrawable()
        drawableStops.cornerRadius = scaleDimen(8f)
        drawableStops.setColor(android.graphics.Color.parseColor("#CCFFFFFF"))
        setButton.background = drawableStops
        setButton.setPadding(0, 0, 0, 0)
        setButton.id = View.generateViewId()
        rootLayout.addView(setButton)

        val resetButton = Button(this)

        val resetButtonParams = RelativeLayout.LayoutParams( scaleDimen(if (landscape) 200f else 137f).toInt(), scaleDimen(if (landscape) 50f else 35f).toInt())
        resetButtonParams.addRule(RelativeLayout.START_OF, R.id.ceneterAppearance)
        resetButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        resetButtonParams.bottomMargin = scaleDimen(if (landscape) 35f else 20f).toInt()
        resetButtonParams.marginEnd = scaleDimen(if (landscape) 13f else 8f).toInt()
        styleText(resetButton, scaleDimen(if(landscape)25f else 18f), Color.BLACK, "Reset", Gravity.CENTER)
        resetButton.layoutParams = resetButtonParams
        // Reset reuses the same rounded drawable object as Set.
        resetButton.background = drawableStops
        resetButton.setPadding(0, 0, 0, 0)
        resetButton.id = View.generateViewId()
        rootLayout.addView(resetButton)


        // Listeners for the buttons
        setButton.setOnClickListener {
            // Opacity is marked as modified only when the overlay value differs from the one it
            // opened with, so untouched backgrounds keep their table default.
            if(landscape) prefs.clockSizeLand.set(clock.getCurrentSize()) else prefs.setClockSizePort(clock.getCurrentSize())
            // Exact float comparison, so any change to the opacity control, however small, marks
            // opacity as modified.
            if (clock.getScaleFactor() != openingAlpha){
                prefs.alphaModified.set(true)
                prefs.clockOpacity.set(clock.getScaleFactor())
            }
            if(landscape) {
                // Only this orientation's centre and flag are written; the other orientation keeps
                // its own saved position.
                prefs.clockLandX.set(clock.getImageCenterX())
                prefs.clockLandY.set(clock.getImageCenterY())
                prefs.landClicked.set(true)
            } else {
                prefs.clockPortX.set(clock.getImageCenterX())
                prefs.clockPortY.set(clock.getImageCenterY())
                prefs.portClicked.set(true)
            }
            // Set both here and in Reset before finish().
            ClockSettings2.sharedFlag = true
            finish()
        }

        resetButton.setOnClickListener {
            // Both orientations' clicked flags are cleared, so table positions return for both.
            // The size, however, is reset only for the current orientation. Stored X/Y values stay
            // saved but go unused while the flags are false.
            prefs.landClicked.set(false)
            prefs.portClicked.set(false)
            prefs.alphaModified.set(false)
            prefs.applyOpacityToAllBacks.set(false)
            if (landscape)
                // 0.45 is the landscape default size written on reset.
                prefs.clockSizeLand.set(.45f)
            else
                prefs.resetClockSizePort()
            ClockSettings2.sharedFlag = true
            finish()
        }
        // Turning the option on needs confirmation in a dialog, while turning it off happens at
        // once; answering "No" cancels the dialog and leaves the setting as it was.
        applyToAllChack.setOnClickListener {
            if (!prefs.applyOpacityToAllBacks.get()) {
                val dialogBuilder = AlertDialog.Builder(this)
                dialogBuilder
                        .setMessage("The current frame opacity will be the same for all backgrounds. Continue? (Not recommended)")
                        .setNegativeButton("No", CancelClickListener)
                        .setPositiveButton("Yes") { _, _ ->
                            prefs.applyOpacityToAllBacks.set(true)
                            Glide.with(this).loadAsset("yes").into(applyToAllChack)
                        }
                dialogBuilder.show()
            } else {
                prefs.applyOpacityToAllBacks.set(false)
                Glide.with(this).loadAsset("no").into(applyToAllChack)
            }
        }
        // Ripple effect on the check box and buttons (foreground needs API 23).
        if (Build.VERSION.SDK_INT >= 23) {
            // View.foreground is only available from API 23, hence the version check.
            applyToAllChack.foreground = resources.getDrawable(R.drawable.ripple_gray, this.theme)
            resetButton.foreground = resources.getDrawable(R.drawable.ripple_gray, this.theme)
            setButton.foreground = resources.getDrawable(R.drawable.ripple_gray, this.theme)

        }
    }

    /**
     * The isInitialized checks avoid an exception if onCreate stopped before these properties were
     * assigned.
     */
    override fun onDestroy() {
        super.onDestroy()
        if(::clock.isInitialized) clock.clearBackground()
        if(::rootLayout.isInitialized) rootLayout.background = null
    }


    /**
     * Turns design units into pixels in proportion to screen height. On screens taller than
     * 2.056:1, an extra factor shrinks the result, and both branches agree at exactly 2.056. On a
     * 1920×1080 screen the factor is 2.8, so 16 units become 44.8 px. On 2400×1080, 3.5 × (3.056 −
     * 2.222) ≈ 2.92 per unit.
     */
    private fun scaleDimen(value: Float): Float {
        return if (screenHeight / screenWidth <= 2.056f) {
            value * 0.001458333f * screenHeight
        } else {
            value * 0.001458333f * screenHeight * (3.056f - screenHeight / screenWidth)
        }
    }

    /**
     * The size is applied in raw pixels because callers pass values already scaled by scaleDimen.
     */
    fun styleText(text: TextView, size: Float, color: Int, string: String, gravity: Int) {
        val tf = Typeface.create("sans-serif", Typeface.NORMAL)
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        text.text = string
        text.setTextColor(color)
        text.gravity = gravity
        text.setTypeface(tf)
    }

}
