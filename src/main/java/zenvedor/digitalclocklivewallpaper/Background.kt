/*
 * Lets the user choose the clock wallpaper's background in one of three modes: one of 15
 * pre-installed pictures cycled with two arrows, a gallery picture cropped to the screen's aspect
 * ratio, or a solid color. The choice is kept in ClockSettings2 through picType, backIndex and
 * backgroundColor, and each change also sets ClockSettings2.sharedFlag. buildLayout draws a
 * preview and three option buttons and is rerun on each configuration change. The gallery path
 * goes from a permission check, through the picker (request 200) and the cropper, and ends by
 * loading the cropped file into the preview.
 */
package zenvedor.digitalclocklivewallpaper

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import zenvedor.digitalclocklivewallpaper.colorpicker.ColorPickerDialogContext
import java.io.File

class Background : Activity() {
    private var rootLayout: RelativeLayout? = null
    private var screenHeight = 0f
    private var screenWidth = 0f
    private lateinit var layoutBuilder: DialogMetrics
    private lateinit var preferences: ClockSettings2
    private lateinit var sceneView: ImageView
    private lateinit var leftArrow: View
    private lateinit var rightArrow: View
    /**
     * Order matters: onRequestPermissionsResult expects exactly these two results, in this order.
     */
    private val storagePermissions = arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")

    /**
     * Handles two stages in turn: a picker result (200) starts the cropper, and the cropper's
     * result loads the cropped file into the preview.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 200 && resultCode == RESULT_OK) {
            val sourceUri = CropImage.getPickImageResultUri(this, data)
            // Reduces the screen size to its smallest ratio so the crop frame matches the screen,
            // e.g. 1080x1920 gives gcd 120 and a 9:16 frame.
            val aspectRatio = aspectRatio(screenWidth.toInt(), screenHeight.toInt())
            val builder = CropImage.activity(sourceUri)
            builder.setGuidelines(CropImageView.Guidelines.OFF)
            builder.setRequestedSize(1600, 1600, CropImageView.RequestSizeOptions.RESIZE_INSIDE)
            // The same pic.jpg is read back below and in buildLayout, and deleted when another
            // mode is chosen.
            builder.setOutputUri(Uri.fromFile(File(this.filesDir, "pic.jpg")))
            builder.setAspectRatio(aspectRatio[0], aspectRatio[1])
            builder.setCropMenuCropButtonTitle(" Done! ")
            builder.start(this)
        }
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            // Both caches are skipped because every gallery pick reuses the same file URI, so a
            // cached copy would show the previous picture.
            Glide.with(this)
                .load(Uri.fromFile(File(this.filesDir, "pic.jpg")))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(sceneView)
            // Arrows only cycle pre-installed pictures, so they are hidden in gallery mode.
            preferences.picType.setValue(preferences.modeSingle)
            leftArrow.setVisibility(View.GONE)
            rightArrow.setVisibility(View.GONE)
            ClockSettings2.sharedFlag = true
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Without clearing first, buildLayout would add a second set of views on top of the old
        // ones.
        rootLayout?.removeAllViews()
        buildLayout()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preferences = ClockSettings2.getInstance(applicationContext)
        layoutBuilder = DialogMetrics(this)
        val container = RelativeLayout(this)
        container.setLayoutParams(RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
        container.setBackgroundColor(Color.parseColor("#fafafa"))
        rootLayout = container
        setContentView(container)
        buildLayout()
    }

    override fun onDestroy() {
        rootLayout?.removeAllViews()
        rootLayout = null
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any other count, including an empty array from a cancelled request, counts as a denial.
        if (grantResults.size != 2) {
            Toast.makeText(this, "Access to gallery denied", Toast.LENGTH_LONG).show()
            return
        }
        // Both read and write must be granted before the picker opens.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            startImagePicker()
        } else {
            Toast.makeText(this, "Access to gallery denied", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * When permission is missing, hasStoragePermissions asks for it and the picker opens later
     * from onRequestPermissionsResult.
     */
    private fun pickWhenPermitted() {
        if (hasStoragePermissions(this)) {
            startImagePicker()
        }
    }

    private fun startImagePicker() {
        // Request code 200 is the one onActivityResult checks to start cropping.
        startActivityForResult(CropImage.getPickImageChooserIntent(this, "Select Picture", false, false), 200)
    }

    /**
     * Rebuilds every view from the current screen size, so it runs on create and after each
     * configuration change.
     */
    private fun buildLayout() {
        screenHeight = resources.displayMetrics.heightPixels.toFloat()
        screenWidth = resources.displayMetrics.widthPixels.toFloat()
        // A square screen counts as landscape.
        val isLandscape = screenWidth >= screenHeight
        layoutBuilder.reset()
        val headerLayout = HeaderBuilder(this).buildHeader(rootLayout!!, "Background") { finish() }
        // Gives the preview the screen's proportions at a height of 300, e.g. 1080x1920 gives
        // 1080*300/1920 = 168.75.
        val mainWidth = screenWidth * 300.0f / screenHeight
        // Pre-installed pictures come from separate landscape and portrait sets.
        val directory = if (isLandscape) "l/" else "p/"
        // Path of the current pre-installed background, read anew on every call
        val image = { directory + preferences.backIndex.value }
        // Anchors come in (rule, subject) pairs; 0 stands where a rule needs no subject view.
        var anchors = intArrayOf(RelativeLayout.CENTER_HORIZONTAL, 0, RelativeLayout.BELOW, headerLayout.getId())
        (layoutBuilder.create(id = View.generateViewId(), parent = rootLayout!!, width = mainWidth, height = 300.0f, top = 25.0f, anchors = anchors, color = "#ffffff", onClick = {}) as ImageView).apply {
            sceneView = this
            setScaleType(ImageView.ScaleType.FIT_XY)
        }
        anchors = intArrayOf(RelativeLayout.LEFT_OF, sceneView.getId(), RelativeLayout.ALIGN_BOTTOM, sceneView.getId())
        // Both arrows use the same image; the left one is turned 180 degrees to point the other
        // way.
        leftArrow = layoutBuilder.create(id = View.generateViewId(), parent = rootLayout!!, width = 42.0f, height = 67.200005f, right = 10.0f, bottom = 116.399994f, anchors = anchors, image = "drawables/arrow.png", onClick = {})
        leftArrow.setRotation(180.0f)
        anchors = intArrayOf(RelativeLayout.RIGHT_OF, sceneView.getId(), RelativeLayout.ALIGN_BOTTOM, sceneView.getId())
        rightArrow = layoutBuilder.create(id = View.generateViewId(), parent = rootLayout!!, width = 42.0f, height = 67.200005f, left = 10.0f, bottom = 116.399994f, anchors = anchors, image = "drawables/arrow.png", onClick = {})
        leftArrow.setOnClickListener {
            // Steps back through indices 0 to 14, wrapping from 0 to 14.
            if (preferences.backIndex.value > 0) {
                preferences.backIndex.setValue(preferences.backIndex.value - 1)
            } else if (preferences.backIndex.value == 0) {
                preferences.backIndex.setValue(15 - 1)
            }
            // image() is evaluated after the index changes, so the new picture is loaded.
            Glide.with(this).asBitmap().load(ImageOptions().loadBitmap(this, image())).into(sceneView)
            ClockSettings2.sharedFlag = true
        }
        rightArrow.setOnClickListener {
            // Steps forward, wrapping from 14 back to 0.
            if (preferences.backIndex.value < 15 - 1) {
                preferences.backIndex.setValue(preferences.backIndex.value + 1)
            } else if (preferences.backIndex.value == 15 - 1) {
                preferences.backIndex.setValue(0)
            }
            Glide.with(this).asBitmap().load(ImageOptions().loadBitmap(this, image())).into(sceneView)
            ClockSettings2.sharedFlag = true
        }
        // Restores the preview for the stored mode; arrows stay visible only in pre-installed
        // mode.
        val modeValue = preferences.picType.value
        if (modeValue == preferences.index) {
            Glide.with(this).asBitmap().load(ImageOptions().loadBitmap(this, image())).into(sceneView)
        } else if (modeValue == preferences.modeSingle) {
            Glide.with(this).load(Uri.fromFile(File(this.filesDir, "pic.jpg"))).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(sceneView)
            leftArrow.setVisibility(View.GONE)
            rightArrow.setVisibility(View.GONE)
        } else if (modeValue == preferences.modeDouble) {
            // Clears any loaded picture so the color behind it shows.
            Glide.with(this).clear(sceneView)
            sceneView.setBackgroundColor(preferences.backgroundColor.value)
            leftArrow.setVisibility(View.GONE)
            rightArrow.setVisibility(View.GONE)
        }
        anchors = intArrayOf(RelativeLayout.BELOW, sceneView.getId(), RelativeLayout.CENTER_HORIZONTAL, 0)
        // Switches to pre-installed mode, shows the arrows again and deletes any gallery picture.
        val optionOne = layoutBuilder.create(id = View.generateViewId(), parent = rootLayout!!, gravity = Gravity.CENTER, width = 250.0f, height = 40.0f, top = 40.0f, anchors = anchors, text = "From pre-installed", textSize = 20.0f, asButton = true, onClick = {
            // Resets the color left behind by color mode to opaque white before the picture
            // loads.
            sceneView.setBackgroundColor(Color.WHITE)
            Glide.with(this).asBitmap().load(ImageOptions().loadBitmap(this, image())).into(sceneView)
            preferences.picType.setValue(preferences.index)
            rightArrow.setVisibility(View.VISIBLE)
            leftArrow.setVisibility(View.VISIBLE)
            File(filesDir, "pic.jpg").delete()
            ClockSettings2.sharedFlag = true
        })
        anchors = intArrayOf(RelativeLayout.CENTER_HORIZONTAL, 0, RelativeLayout.BELOW, optionOne.getId())
        // Opens the gallery flow only once storage permission is held.
        val optionTwo = layoutBuilder.create(id = View.generateViewId(), parent = rootLayout!!, gravity = Gravity.CENTER, width = 250.0f, height = 40.0f, anchors = anchors, text = "From Gallery", textSize = 20.0f, asButton = true, onClick = { pickWhenPermitted() })
        anchors = intArrayOf(RelativeLayout.CENTER_HORIZONTAL, 0, RelativeLayout.BELOW, optionTwo.getId())
        // Shows a swatch picker seeded with the stored color; nothing changes unless a color is
        // picked.
        layoutBuilder.create(id = View.generateViewId(), parent = rootLayout!!, gravity = Gravity.CENTER, width = 250.0f, height = 40.0f, anchors = anchors, text = "From Colors", textSize = 20.0f, asButton = true, onClick = {
            // The old gallery picture is deleted once a color is picked.
            ColorPickerDialogContext(this).showSwatchPicker("Background color", preferences.backgroundColor.value) { color: Int ->
                File(filesDir, "pic.jpg").delete()
                // Stores the color before picType, and the preview reads it back from preferences.
                preferences.backgroundColor.setValue(color)
                preferences.picType.setValue(preferences.modeDouble)
                leftArrow.setVisibility(View.GONE)
                rightArrow.setVisibility(View.GONE)
                Glide.with(this).clear(sceneView)
                sceneView.setBackgroundColor(preferences.backgroundColor.value)
                ClockSettings2.sharedFlag = true
            }
        })
    }

    /**
     * Divides both sides by their greatest common divisor, e.g. (1080, 1920) gives [9, 16].
     */
    private fun aspectRatio(width: Int, height: Int): IntArray {
        val divisor = GcdFunction.gcd(width, height)
        return intArrayOf(width / divisor, height / divisor)
    }

    private fun hasStoragePermissions(activity: Activity): Boolean {
        // Below API 23, permissions are granted at install time, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < 23) {
            return true
        }
        val writeState = ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")
        val readState = ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE")
        if (writeState == PackageManager.PERMISSION_GRANTED && readState == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        // The answer arrives later in onRequestPermissionsResult; false keeps the picker from
        // opening now.
        ActivityCompat.requestPermissions(activity, storagePermissions, 1)
        return false
    }

    private object GcdFunction {
        internal fun gcd(firstNumber: Int, secondNumber: Int): Int {
            // Euclid's algorithm, e.g. gcd(1080, 1920) goes to (1920, 1080), (1080, 840), (840,
            // 240), (240, 120), (120, 0) and returns 120.
            return if (secondNumber != 0) gcd(secondNumber, firstNumber % secondNumber) else firstNumber
        }
    }
}
