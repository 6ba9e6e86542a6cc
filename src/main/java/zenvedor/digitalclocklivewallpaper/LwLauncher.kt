/*
 * Runs a libGDX live wallpaper that draws a digital clock (the time, optional seconds and AM/PM,
 * and a date line) over a built-in picture, a user picture or a solid color. The service builds a
 * WallpaperRenderer when it is created. The renderer's create() registers it for input and calls
 * setupLayout, which reads ClockSettings2 and rebuilds every sprite, label and color from it. Each
 * render() checks the PowerManager and sleeps while the screen is off. Otherwise draw() rebuilds
 * the layout when the settings flag is raised or the surface size changed, then draws the
 * background, frame and labels through updateTime, using fields that setupLayout filled.
 */
package zenvedor.digitalclocklivewallpaper

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.PowerManager
import android.os.SystemClock
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.ApplicationAdapter
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.InputProcessor
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.assets.loaders.TextureLoader
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.Texture
import java.io.File
import java.text.DecimalFormat
import java.util.Calendar

/**
 * Hosts the wallpaper. The backend creates the application through onCreateApplication, and the
 * inner renderer reads this service's context and files directory.
 */
class LwLauncher : AndroidLiveWallpaperService() {

    private lateinit var context: Context

    override fun onCreateApplication() {
        super.onCreateApplication()
        // Compass and accelerometer are turned off in the configuration, and nothing in the
        // renderer reads them.
        val lwc = AndroidApplicationConfiguration()
        lwc.useCompass = false
        lwc.useAccelerometer = false
        // context is stored here because the renderer reads it in create() and in setupLayout.
        this.context = applicationContext
        // Hands the renderer to the libGDX backend, which calls create, render and dispose on its
        // GL thread.
        initialize(WallpaperRenderer(), lwc)
    }


    /**
     * Renders the clock and also acts as its own InputProcessor. The state below is rebuilt by
     * setupLayout, and its lateinit fields stay unset until the surface first reports a non-zero
     * height, so draw and disposeAssets check isInitialized where that matters.
     */
    inner class WallpaperRenderer : ApplicationAdapter(), InputProcessor {
        /**
         * Makes render use PowerManager.isInteractive on API 20 and up, and the older isScreenOn
         * below that.
         */
        private var isApi20OrHigher: Boolean = false
        private lateinit var powerManager: PowerManager
        /**
         * True once the background (a picture or a solid color) is ready. It decides whether draw
         * paints the clock or the loading sprite, and disposeAssets resets it.
         */
        private var imageLoaded = false
        /**
         * Recreated by each setupLayout and cleared by disposeAssets. It holds the frame and
         * loading textures that loadSprite fetches.
         */
        private lateinit var assetManager: AssetManager

        private lateinit var backgroundSprite: Sprite
        private lateinit var frameSprite: Sprite
        private lateinit var loadingSprite: Sprite
        private lateinit var touchTracker: TouchTracker
        /**
         * The surface size the current layout was built for. draw compares it with Gdx.graphics on
         * each frame and rebuilds on any difference.
         */
        private var screenWidth = 0
        private var screenHeight = 0
        private lateinit var hourLabel: FontLabel
        private lateinit var dateLabel: FontLabel
        private lateinit var secondsLabel: FontLabel
        private lateinit var ampmLabel: FontLabel
        private lateinit var spriteBatch: SpriteBatch
        private lateinit var settings: ClockSettings2
        private lateinit var twoDigitFormat: DecimalFormat
        /**
         * Clock height in pixels, equal to screenHeight times the clock size setting. Every label
         * offset and scale is a multiple of it.
         */
        private var unitSize = 0f
        /**
         * Clock centre in pixels, x then y, with y measured up from the bottom as libGDX draws.
         */
        private val position = FloatArray(2)
        /**
         * Three date field codes read from the settings, in display order. Code 8 leaves that slot
         * empty (see buildDateText).
         */
        private lateinit var layoutIndexes: IntArray
        /**
         * True only when opacity was customised and set to 0. In that case no frame sprite is
         * loaded or drawn.
         */
        private var hideFrame: Boolean = false
        private var touchEnabled: Boolean = false
        private var is24Hour: Boolean = false
        private var showSeconds: Boolean = false
        private var showAmPm: Boolean = false
        private var useSolidBackground: Boolean = false
        /**
         * Hour, minute and day of the last layout or the last label adjustment. updateTime
         * compares against them so it repositions labels only when a value changes.
         */
        private var lastHour: Int = 0
        private var lastMinute: Int = 0
        private var lastDay: Int = 0
        private var screenOff = false
        /**
         * RGBA values in 0..1 for the solid background, used only when useSolidBackground is set.
         */
        private val backgroundColor = FloatArray(4)
        private var dateFontScale: Float = 0f


        override fun create() {
            super.create()
            // Routes touch events to touchDown and touchUp below.
            Gdx.input.inputProcessor = this
            touchTracker = TouchTracker(context)
            setupLayout()
        }

        override fun pause() {

        }

        override fun resume() {

        }

        override fun dispose() {
            // Frees the batch, textures and labels, using the same routine that runs before each
            // rebuild.
            disposeAssets()
        }

        @SuppressLint("NewApi")
        override fun render() {
            // Stays false until setupLayout has fetched the PowerManager, so the first frames
            // always go to draw.
            screenOff = if (::powerManager.isInitialized) {
                if (isApi20OrHigher)
                    !powerManager.isInteractive
                else
                    !powerManager.isScreenOn
            } else {
                false
            }
            // If screen is off, sleep for a bit to save battery.
            if (screenOff) {
                sleepBriefly()
                return
            }

            // Otherwise render normally.
            draw()
        }

        /**
         * Sleeping on the render thread slows the frame loop while the screen is off. An interrupt
         * only prints its stack trace, and the frame then ends early.
         */
        private fun sleepBriefly() {
            screenOff = true
            try {
                Thread.sleep(150)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

        }

        private fun draw() {
            screenOff = false

            // sharedFlag is a static flag on ClockSettings2, so it is cleared only after the
            // layout has been rebuilt from the new preferences.
            if (ClockSettings2.sharedFlag) {
                setupLayout()
                ClockSettings2.sharedFlag = false
            }

            // Any change of height or width, for example on rotation, rebuilds the whole layout,
            // since positions, sizes and the choice of landscape table all depend on the size.
            if (screenHeight != Gdx.graphics.height) {
                setupLayout()
            } else if (screenWidth != Gdx.graphics.width) {
                setupLayout()
            }

            // Uses the cached size, which setupLayout has just synced to Gdx.graphics whenever the
            // height is non-zero.
            Gdx.gl.glViewport(
                0, 0,
                screenWidth,
                screenHeight)

            // Clear the color and depth buffers
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT or GL20.GL_DEPTH_BUFFER_BIT)

            // glClearColor sets the value that the next glClear uses, so the color chosen here
            // shows from the following frame on. A picture background is drawn over a transparent
            // clear.
            if (!useSolidBackground)
                Gdx.gl.glClearColor(
                    0f, 0f, 0f, 0f)
            else
                Gdx.gl.glClearColor(
                    backgroundColor[0], backgroundColor[1],
                    backgroundColor[2], backgroundColor[3])

            // imageLoaded stays false until a background is ready, which can be several frames
            // later for a picture loaded on another thread; until then only the loading sprite is
            // drawn, once setupLayout has made it (not while the height is still 0).
            if (imageLoaded) {
                spriteBatch.begin()
                // The full-screen picture is drawn with blending off because its bounds cover the
                // whole surface. Blending is turned back on for the frame and the text, which rely
                // on their alpha.
                if (!useSolidBackground) {
                    spriteBatch.disableBlending()
                    backgroundSprite.draw(spriteBatch)
                    spriteBatch.enableBlending()
                }

                if (!hideFrame)
                    frameSprite.draw(spriteBatch)

                // Draws all the labels into the open batch, so this call must stay between begin
                // and end.
                updateTime()

                spriteBatch.end()

            } else if (::loadingSprite.isInitialized) {
                spriteBatch.begin()

                loadingSprite.draw(spriteBatch)

                spriteBatch.end()
            }
        }

        /**
         * Rebuilds everything from the settings. It does nothing while the surface height is 0, so
         * create() can run before the surface has a size and draw retries on a later frame. It is
         * also re-entered from its own pic.jpg failure path.
         */
        private fun setupLayout() {
            if (Gdx.graphics.height != 0) {
                disposeAssets()
                screenHeight = Gdx.graphics.height
                screenWidth = Gdx.graphics.width
                spriteBatch = SpriteBatch()
                // A square surface counts as landscape.
                val isLandscape = screenWidth >= screenHeight

                settings = ClockSettings2.getInstance(context)

                assetManager = AssetManager()

                isApi20OrHigher = Build.VERSION.SDK_INT >= 20
                powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager

                // touchDown forwards touches to the tracker only when this setting is on.
                touchEnabled = settings.getPersonalize().getValue()

                is24Hour = settings.getShow24h().getValue()
                showAmPm = settings.getShowAmPm().getValue()
                showSeconds = settings.getShowSeconds().getValue()

                // Pads month numbers to two digits for date field 5, so 3 becomes 03.
                twoDigitFormat = DecimalFormat("00")

                layoutIndexes = intArrayOf(
                    settings.getFirstIndex().getValue(),
                    settings.getSecondIndex().getValue(),
                    settings.getThirdIndex().getValue()
                )

                // Clock position per style, as fractions of the screen width and height
                val portFramePosition = arrayOf(floatArrayOf(0.5f, 0.37f),
                    floatArrayOf(0.5f, 0.3f),
                    floatArrayOf(0.5f, 0.28f),
                    floatArrayOf(0.5f, 0.32f),
                    floatArrayOf(0.5f, 0.27f),
                    floatArrayOf(0.5f, 0.26f),
                    floatArrayOf(0.5f, 0.273f),
                    floatArrayOf(0.5f, 0.3f),
                    floatArrayOf(0.5f, 0.27f),
                    floatArrayOf(0.5f, 0.27f),
                    floatArrayOf(0.5f, 0.28f),
                    floatArrayOf(0.5f, 0.3f),
                    floatArrayOf(0.5f, 0.35f),
                    floatArrayOf(0.5f, 0.3f),
                    floatArrayOf(0.5f, 0.3f),
                    floatArrayOf(0.5f, 0.37f)
                )
                // The same per-style layout for landscape. Rows are indexed by getBackIndex, so
                // that value must stay within 0..15, and the y fraction is measured from the top.
                val landFramePosition = arrayOf(floatArrayOf(0.75f, 0.37f),
                    floatArrayOf(0.50f, 0.65f),
                    floatArrayOf(0.34f, 0.35f),
                    floatArrayOf(0.24f, 0.35f),
                    floatArrayOf(0.75f, 0.28f),
                    floatArrayOf(0.28f, 0.43f),
                    floatArrayOf(0.72f, 0.36f),
                    floatArrayOf(0.28f, 0.35f),
                    floatArrayOf(0.25f, 0.30f),
                    floatArrayOf(0.75f, 0.65f),
                    floatArrayOf(0.69f, 0.37f),
                    floatArrayOf(0.30f, 0.27f),
                    floatArrayOf(0.75f, 0.65f),
                    floatArrayOf(0.5f, 0.55f),
                    floatArrayOf(0.30f, 0.27f),
                    floatArrayOf(0.75f, 0.37f)
                )

                val colorValues: Array<FloatArray>
                // A custom text color replaces all 16 per-style colors. Color.red and the related
                // calls return ARGB channels in 0..255, so a red channel of 51 becomes 0.2.
                if (settings.getTextColorModified().getValue()) {
                    val red = Color.red(settings.getTextColor().getValue()) / 255.0f
                    val green = Color.green(settings.getTextColor().getValue()) / 255.0f
                    val blue = Color.blue(settings.getTextColor().getValue()) / 255.0f
                    val alpha = Color.alpha(settings.getTextColor().getValue()) / 255.0f
                    colorValues = Array(16) { FloatArray(4) }
                    for (i in 0..15) {
                        colorValues[i][0] = red
                        colorValues[i][1] = green
                        colorValues[i][2] = blue
                        colorValues[i][3] = alpha
                    }
                } else {
                    // Default text color for each style, indexed by getBackIndex like the position
                    // tables.
                    colorValues = arrayOf(floatArrayOf(0.0353f, 0.29f, 0.29f, 1f),
                        floatArrayOf(0.0353f, 0.29f, 0.29f, 1f),
                        floatArrayOf(0f, 0f, 0f, 1f),
                        floatArrayOf(0f, 0f, 0f, 1f),
                        floatArrayOf(0.071f, 0.192f, 0.086f, 1f),
                        floatArrayOf(0.0353f, 0.29f, 0.29f, 1f),
                        floatArrayOf(0.0353f, 0.29f, 0.29f, 1f),
                        floatArrayOf(0.0353f, 0.29f, 0.29f, 1f),
                        floatArrayOf(0.102f, 0.114f, 0.039f, 1f),
                        floatArrayOf(0f, 0f, 0f, 0.75f),
                        floatArrayOf(0.0353f, 0.29f, 0.29f, 1f),
                        floatArrayOf(0f, 0f, 0f, 0.65f),
                        floatArrayOf(0.071f, 0.204f, 0.008f, 1f),
                        floatArrayOf(0.0353f, 0.29f, 0.29f, 1f),
                        floatArrayOf(0.0353f, 0.29f, 0.29f, 1f),
                        floatArrayOf(0.0353f, 0.29f, 0.29f, 1f))
                }

                if (isLandscape) {
                    // With getLandClicked() (landscape) or getPortClicked() (portrait) set, the position
                    // comes from the stored fractions instead of the per-style table.
                    if (!settings.getLandClicked().getValue()) {
                        // Example: style 0 on a 2000x1000 surface gives x = 2000 * 0.75 = 1500 and
                        // y = 1000 - 1000 * 0.37 = 630. The subtraction turns a top-down fraction
                        // into libGDX's bottom-up axis.
                        position[0] = screenWidth * landFramePosition[settings.getBackIndex().getValue()][0]
                        position[1] = screenHeight - screenHeight * landFramePosition[settings.getBackIndex().getValue()][1]
                    } else {
                        // The stored fractions are read the same way as the table: x from the left
                        // and y from the top.
                        position[0] = settings.getClockLandX().getValue() * screenWidth
                        position[1] = screenHeight - screenHeight * settings.getClockLandY().getValue()
                    }
                } else {
                    if (!settings.getPortClicked().getValue()) {
                        position[0] = screenWidth * portFramePosition[settings.getBackIndex().getValue()][0]
                        position[1] = screenHeight - screenHeight * portFramePosition[settings
                            .getBackIndex()
                            .getValue()][1]
                    } else {
                        position[0] = screenWidth * settings.getClockPortX().getValue()
                        position[1] = screenHeight - screenHeight * settings.getClockPortY().getValue()
                    }
                }

                val clockSize = if (isLandscape) {
                    settings.getClockSizeLand().getValue()
                } else {
                    // The portrait size also depends on the surface dimensions, which are passed
                    // on to ClockSettings2.
                    settings.loadClockSizePort(screenWidth, screenHeight)
                }

                // Example: a height of 1920 and a clock size of 0.2 give a unitSize of 384.
                unitSize = screenHeight * clockSize
                hideFrame = settings.getAlphaModified().getValue() &&
                        settings.getClockOpacity().getValue() == 0.0f

                if (!hideFrame) {
                    // The frame is centred on the clock position. With a unitSize of 384 it is
                    // about 731.7 by 384 pixels.
                    frameSprite =
                        loadSprite("frame.png", position[0], position[1], unitSize * 1.9055f, unitSize)
                    // Style 0 is drawn at 0.9 alpha and all other styles fully opaque, unless the
                    // user has set an opacity.
                    val styleFrameAlpha = floatArrayOf(0.9f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f,
                        1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f)
                    if (settings.getAlphaModified().getValue()) {
                        frameSprite.setAlpha(settings.getClockOpacity().getValue())
                    } else {
                        frameSprite.setAlpha(styleFrameAlpha[settings.getBackIndex().getValue()])
                    }
                }

                // One mipmapped font texture is shared by all four labels, each with its own
                // scale.
                val fontTexture = Texture(Gdx.files.internal("font_prim.png"), true)
                // Label scale grows with unitSize, so 384 gives a time scale of about 1.54. The
                // time row sits 0.18 unitSize above the centre and spans 1.9 unitSize.
                hourLabel = FontLabel(fontTexture, "font_prim", unitSize * 0.004f)
                hourLabel.setBounds(
                    position[0],
                    position[1] + (unitSize * 0.18f),
                    unitSize * 1.9f)
                hourLabel.setColor(colorValues[settings.getBackIndex().getValue()][0],
                    colorValues[settings.getBackIndex().getValue()][1],
                    colorValues[settings.getBackIndex().getValue()][2],
                    colorValues[settings.getBackIndex().getValue()][3])

                // Calendar.HOUR runs from 0 to 11, so in 12-hour mode 0 (noon or midnight) is
                // shown as 12.
                val hours = if (is24Hour)
                    Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
                else {
                    val hoursapm = Calendar.getInstance().get(Calendar.HOUR)
                    if (hoursapm == 0) 12 else hoursapm
                }

                // This text is only measured, to place the seconds and AM/PM labels. updateTime
                // rebuilds it on every frame.
                val formattedTime = formatTwoDigits(hours) + ":" + formatTwoDigits(
                    Calendar.getInstance().get(Calendar.MINUTE)
                )

                if (showSeconds) {
                    // The seconds label sits 0.27 unitSize above the centre. Its x is the centre
                    // plus the measured width of the time text plus 0.21 unitSize.
                    secondsLabel = FontLabel(fontTexture, "font_prim", unitSize * 0.0014f)
                    secondsLabel.setBounds(
                        position[0] + hourLabel.getTextWidth(formattedTime) + (unitSize * 0.21f),
                        position[1] + (unitSize * 0.27f),
                        unitSize * 0.3f)
                    secondsLabel.setColor(colorValues[settings.getBackIndex().getValue()][0],
                        colorValues[settings.getBackIndex().getValue()][1],
                        colorValues[settings.getBackIndex().getValue()][2],
                        colorValues[settings.getBackIndex().getValue()][3])
                }



                // Starting scale for the date. adjustDate shrinks a local copy and never writes it
                // back, so each later call starts again from 0.0015.
                dateFontScale = 0.0015f
                dateLabel = FontLabel(fontTexture, "font_prim", unitSize * dateFontScale)
                // The date row sits below the centre and is lowered further by 0.3 of the time
                // text's height.
                dateLabel.setBounds(
                    position[0],
                    position[1] - (unitSize * 0.18f) - (0.3f * hourLabel.getTextHeight()),
                    unitSize * 1.9055f)
                dateLabel.setColor(colorValues[settings.getBackIndex().getValue()][0],
                    colorValues[settings.getBackIndex().getValue()][1],
                    colorValues[settings.getBackIndex().getValue()][2],
                    colorValues[settings.getBackIndex().getValue()][3])

                // Must run after dateLabel exists and layoutIndexes has been read, because it
                // measures the full date text.
                adjustDate(dateFontScale)




                if (showAmPm) {
                    // The AM/PM label mirrors the seconds label: same height, but offset by the
                    // time width to the left of the centre.
                    ampmLabel = FontLabel(fontTexture, "font_prim", unitSize * 0.0012f)
                    ampmLabel.setBounds(
                        position[0] - hourLabel.getTextWidth(formattedTime) - (unitSize * 0.21f),
                        position[1] + (unitSize * 0.27f),
                        unitSize * 0.3f)
                    ampmLabel.setColor(colorValues[settings.getBackIndex().getValue()][0],
                        colorValues[settings.getBackIndex().getValue()][1],
                        colorValues[settings.getBackIndex().getValue()][2],
                        colorValues[settings.getBackIndex().getValue()][3])
                }

                // Recorded so that the first updateTime does not redo the placement just made
                // here.
                lastHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
                lastMinute = Calendar.getInstance().get(Calendar.MINUTE)
                lastDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)

                // Shown centred while imageLoaded is false, at 0.15 by 0.06 of the screen height.
                loadingSprite = loadSprite(
                    "drawables/loading.png",
                    screenWidth * 0.5f,
                    screenHeight * 0.5f,
                    screenHeight * 0.15f,
                    screenHeight * 0.15f * 0.4f
                )

                // Reset here so that only the solid-color branch below turns it on.
                useSolidBackground = false

                val backgroundSelector = settings.getPicType().getValue()

                if (backgroundSelector == settings.index) {
                    // The sprite and imageLoaded are set only inside the Runnable passed to
                    // Gdx.app.postRunnable.
                    Thread {
                        // Decoding runs off the GL thread, and the texture is made inside
                        // postRunnable because libGDX GL objects must be created on the render
                        // thread. The key is l/ or p/ plus the style index, for example p/3 for
                        // style 3 in portrait.
                        val optionsLoader = ImageOptions()
                        val bitmap: Bitmap = optionsLoader.loadBitmap(
                            context,
                            (if (isLandscape) "l/" else "p/") + settings.getBackIndex().getValue())

                        Gdx.app.postRunnable(Runnable {
                            // A picture from an earlier load still in flight is freed before
                            // this one replaces it.
                            if (::backgroundSprite.isInitialized) backgroundSprite.texture?.dispose()
                            backgroundSprite = Sprite(optionsLoader.toTexture(bitmap))
                            backgroundSprite.setBounds(0f, 0f, screenWidth.toFloat(), screenHeight.toFloat())
                            imageLoaded = true
                        })
                    }.start()
                } else if (backgroundSelector == settings.modeSingle) {
                    try {
                        // Reads the user picture from local storage. Any exception, such as a
                        // missing or unreadable file, goes to the catch below.
                        backgroundSprite = Sprite(Texture(Gdx.files.local("pic.jpg")))
                        val isWideImage = backgroundSprite.width >= backgroundSprite.height

                        // Rotate the picture when its orientation doesn't match the screen's.
                        if (isLandscape && !isWideImage || !isLandscape && isWideImage) {
                            backgroundSprite.setBounds(0f, 0f, screenHeight.toFloat(), screenWidth.toFloat())
                            backgroundSprite.setPosition(
                                screenWidth * 0.5f - backgroundSprite.width * 0.5f,
                                screenHeight * 0.5f - backgroundSprite.height * 0.5f)
                            backgroundSprite.setOriginCenter()
                            backgroundSprite.rotation = 90f

                        } else {
                            backgroundSprite.setBounds(0f, 0f, screenWidth.toFloat(), screenHeight.toFloat())
                        }

                        imageLoaded = true

                    } catch (e1: Exception) {
                        // Falls back to the built-in picture mode, deletes the stored picture and
                        // rebuilds. The rebuild first disposes what this pass created.
                        settings.getPicType().setValue(settings.index)
                        File(this@LwLauncher.filesDir, "pic.jpg").delete()
                        setupLayout()
                    }

                } else if (backgroundSelector == settings.modeDouble) {
                    // No picture is drawn in this mode, and the color is applied through
                    // glClearColor in draw.
                    useSolidBackground = true

                    backgroundColor[0] =
                        Color.red(settings.getBackgroundColor().getValue()) / 255.0f
                    backgroundColor[1] =
                        Color.green(settings.getBackgroundColor().getValue()) / 255.0f
                    backgroundColor[2] =
                        Color.blue(settings.getBackgroundColor().getValue()) / 255.0f
                    backgroundColor[3] =
                        Color.alpha(settings.getBackgroundColor().getValue()) / 255.0f

                    imageLoaded = true
                }

                // touchTracker must already exist at this point, which is why create() creates it
                // before calling setupLayout.
                touchTracker.setStartTime(SystemClock.uptimeMillis() + 1000)
                settings.setPersonalized(SystemClock.uptimeMillis())
            }
        }

        /**
         * Loads a texture synchronously through the asset manager with linear filtering, and
         * returns a sprite centred on (x, y). finishLoading blocks until the file is ready, and
         * the manager keeps it under its file name until disposeAssets clears it.
         */
        private fun loadSprite(
            fileName: String,
            x: Float, y: Float,
            width: Float, height: Float
        ): Sprite {
            val textureParameter = TextureLoader.TextureParameter()
            textureParameter.minFilter = Texture.TextureFilter.Linear
            textureParameter.magFilter = Texture.TextureFilter.Linear

            assetManager.load(fileName, Texture::class.java, textureParameter)
            assetManager.finishLoading()

            val texture = assetManager.get(fileName, Texture::class.java)
            val sprite = Sprite(texture)
            val halfWidth = width * 0.5f
            val halfHeight = height * 0.5f
            sprite.setBounds(x - halfWidth, y - halfHeight, width, height)
            return sprite
        }

        /**
         * Draws the time, seconds, date and AM/PM for the current moment, moving labels only when
         * the minute, hour or day has changed. It then sleeps so that a frame takes about 200 ms.
         */
        private fun updateTime() {
            run {
                val currentCalendar = Calendar.getInstance()
                val hoursapm = currentCalendar.get(Calendar.HOUR)

                val hour = if (is24Hour) currentCalendar.get(Calendar.HOUR_OF_DAY)
                else if (hoursapm == 0) 12 else hoursapm

                val currentTime = formatTwoDigits(hour) + ":" + formatTwoDigits(
                    currentCalendar.get(Calendar.MINUTE)
                )

                // A new minute or hour can change the measured width of the time text, so the side
                // labels are placed again.
                if (currentCalendar.get(Calendar.MINUTE) != lastMinute || currentCalendar.get(
                        Calendar.HOUR_OF_DAY
                    ) != lastHour
                ) {
                    if (showSeconds) {
                        secondsLabel.setBounds(
                            position[0] + hourLabel.getTextWidth(currentTime) + (unitSize * 0.21f),
                            position[1] + unitSize * 0.27f,
                            unitSize * 0.3f
                        )
                    }

                    if (showAmPm) {
                        ampmLabel.setBounds(
                            position[0] - hourLabel.getTextWidth(currentTime) - (unitSize * 0.21f),
                            position[1] + (unitSize * 0.27f),
                            unitSize * 0.3f
                        )
                    }

                    lastMinute = currentCalendar.get(Calendar.MINUTE)
                    lastHour = currentCalendar.get(Calendar.HOUR_OF_DAY)
                }

                run {
                    // A new day changes the date text, so its scale is recomputed from the
                    // starting value.
                    if (currentCalendar.get(Calendar.DAY_OF_MONTH) != lastDay) {
                        adjustDate(dateFontScale)
                        lastDay = currentCalendar.get(Calendar.DAY_OF_MONTH)
                    }
                }

                hourLabel.draw(spriteBatch, currentTime)
                if (showSeconds)
                    secondsLabel.drawLeftAligned(spriteBatch, formatTwoDigits(currentCalendar.get(Calendar.SECOND)))
                dateLabel.draw(spriteBatch, buildDateText())
                if (showAmPm) {
                    // Calendar.AM_PM is PM from noon onwards and AM before noon.
                    if (currentCalendar.get(Calendar.AM_PM) == Calendar.PM)
                        ampmLabel.drawRightAligned(spriteBatch, "PM")
                    else
                        ampmLabel.drawRightAligned(spriteBatch, "AM")
                }
            }
            var timeTaken: Float
            var sleepDuration: Float
            try {
                // Cap the frame time at 200 ms: sleep for whatever is left of it.
                sleepDuration = 200f
                // deltaTime is in seconds. Example: 0.05 s gives 50 ms, so the thread sleeps 150
                // ms. A frame of 200 ms or more, or a delta of 0, leads to no sleep.
                timeTaken = Gdx.graphics.deltaTime * 1000
                sleepDuration -= timeTaken
                if (sleepDuration > 0 && sleepDuration < 200) {
                    Thread.sleep(sleepDuration.toLong())
                }
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

        }

        /**
         * Joins the three date fields with single spaces and skips code 8. Example: codes 0, 2 and
         * 4 give the full weekday, the day of the month and the short month name. When the first
         * code is 8 and the second is not, the text starts with a space.
         */
        private fun buildDateText(): String {
            return (if (layoutIndexes[0] == 8) "" else formatDateField(layoutIndexes[0])) +
                    (if (layoutIndexes[1] == 8) "" else " " + formatDateField(layoutIndexes[1])) +
                    if (layoutIndexes[2] == 8) "" else " " + formatDateField(layoutIndexes[2])
        }

        /**
         * Maps a field code to text for the current moment. Codes outside 0..7, including 8, give
         * an empty string. Calendar.MONTH is zero-based, hence the +1 for code 5, and code 7 is
         * the year minus 2000.
         */
        private fun formatDateField(index: Int): String {
            val calendar = Calendar.getInstance()
            return when (index) {
                0 -> calendar[Calendar.DAY_OF_WEEK].getDayName(false)
                1 -> calendar[Calendar.DAY_OF_WEEK].getDayName(true)
                2 -> calendar[Calendar.DAY_OF_MONTH].toString()
                3 -> calendar[Calendar.MONTH].getMonthName(false)
                4 -> calendar[Calendar.MONTH].getMonthName(true)
                5 -> twoDigitFormat.format((calendar[Calendar.MONTH] + 1).toLong())
                6 -> calendar[Calendar.YEAR].toString()
                7 -> (calendar[Calendar.YEAR] - 2000).toString()
                else -> ""
            }
        }

        /**
         * Pads 0 to 9 with one leading zero, so 7 gives 07, and prints larger values as they are.
         */
        private fun formatTwoDigits(value: Int): String {
            return if (value < 10) "0$value" else value.toString()
        }

        /**
         * Returns the English day name for a Calendar.DAY_OF_WEEK value, in short form when
         * abbreviated is true. Values outside Sunday to Saturday return the text null.
         */
        private fun Int.getDayName(abbreviated: Boolean): String {
            return when (this) {
                Calendar.SUNDAY -> if (abbreviated) "Sun" else "Sunday"
                Calendar.MONDAY -> if (abbreviated) "Mon" else "Monday"
                Calendar.TUESDAY -> if (abbreviated) "Tue" else "Tuesday"
                Calendar.WEDNESDAY -> if (abbreviated) "Wed" else "Wednesday"
                Calendar.THURSDAY -> if (abbreviated) "Thur" else "Thursday"
                Calendar.FRIDAY -> if (abbreviated) "Fri" else "Friday"
                Calendar.SATURDAY -> if (abbreviated) "Sat" else "Saturday"
                else -> "null"
            }
        }

        /**
         * Does the same for Calendar.MONTH values, which start at JANUARY = 0. May has a single
         * form either way.
         */
        private fun Int.getMonthName(abbreviated: Boolean): String {
            return when (this) {
                Calendar.JANUARY -> if (abbreviated) "Jan" else "January"
                Calendar.FEBRUARY -> if (abbreviated) "Feb" else "February"
                Calendar.MARCH -> if (abbreviated) "Mar" else "March"
                Calendar.APRIL -> if (abbreviated) "Apr" else "April"
                Calendar.MAY -> "May"
                Calendar.JUNE -> if (abbreviated) "Jun" else "June"
                Calendar.JULY -> if (abbreviated) "Jul" else "July"
                Calendar.AUGUST -> if (abbreviated) "Aug" else "August"
                Calendar.SEPTEMBER -> if (abbreviated) "Sep" else "September"
                Calendar.OCTOBER -> if (abbreviated) "Oct" else "October"
                Calendar.NOVEMBER -> if (abbreviated) "Nov" else "November"
                Calendar.DECEMBER -> if (abbreviated) "Dec" else "December"
                else -> "null"
            }
        }

        // Shrinks the date label until it fits the clock width.
        private fun adjustDate(scale: Float) {
            // Works recursively: each pass lowers the scale by 0.00005 and stops once twice the
            // measured width is at most 1.55 unitSize. Example: starting from 0.0015, ten passes
            // reach 0.001.
            dateLabel.setScale(unitSize * scale)
            if (2f * dateLabel.getTextWidth(buildDateText()) > unitSize * 1.55f) {
                adjustDate(scale - 0.00005f)
            }
        }

        private fun disposeAssets() {
            // Runs once setupLayout has made a sprite batch, also while a picture is still loading
            // or after pic.jpg failed, and clears imageLoaded. The seconds and AM/PM labels exist
            // only when those options were on, hence the isInitialized checks.
            if (::spriteBatch.isInitialized) {
                spriteBatch.dispose()
                // Clearing the manager unloads and disposes the frame and loading textures it
                // loaded.
                assetManager.clear()

                if (::backgroundSprite.isInitialized) {
                    // The background texture is not owned by the asset manager, so it is freed
                    // here directly.
                    val texture = backgroundSprite.texture

                    if (texture != null)
                        texture.dispose()
                }

                if (::dateLabel.isInitialized)
                    dateLabel.dispose()
                if (::secondsLabel.isInitialized)
                    secondsLabel.dispose()
                if (::ampmLabel.isInitialized)
                    ampmLabel.dispose()
                if (::hourLabel.isInitialized)
                    hourLabel.dispose()

                System.gc()

                imageLoaded = false
            }
        }

        /**
         * These input callbacks return false so the event is not marked as handled. scrolled
         * returns true, which reports scrolls as handled.
         */
        override fun mouseMoved(screenX: Int, screenY: Int): Boolean {
            return false
        }

        override fun touchDragged(screenX: Int, screenY: Int, pointer: Int): Boolean {
            return false
        }

        override fun keyDown(keycode: Int): Boolean {
            return false
        }

        override fun keyUp(keycode: Int): Boolean {
            return false
        }

        override fun scrolled(amountX: Float, amountY: Float): Boolean {
            return true
        }

        override fun keyTyped(character: Char): Boolean {
            return false
        }

        /**
         * Size changes are picked up in draw by comparing against the cached size, so nothing
         * happens here.
         */
        override fun resize(width: Int, height: Int) {

        }

        /**
         * Returns false in every case, so libGDX does not treat the touch as consumed.
         */
        override fun touchDown(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
            if (touchEnabled)
                touchTracker.onTouchDown(screenX, screenY, pointer)
            return false
        }

        override fun touchUp(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
            // Records the release point in the array that getLastTouch returns, whether or not
            // touchEnabled is set.
            touchTracker.getLastTouch()[0] = screenX
            touchTracker.getLastTouch()[1] = screenY
            return false
        }

    }

}
