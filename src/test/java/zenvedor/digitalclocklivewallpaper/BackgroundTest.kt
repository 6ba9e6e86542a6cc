/*
 * Drives the Background screen under Robolectric through its three sources: the pre-installed
 * pictures stepped with two arrows, a gallery picture that passes a permission check, a pick and a
 * crop, and a colour from a swatch dialog. Each test reads the results back from the shared
 * ClockSettings2 instance, from pic.jpg in the app's files and from the screen's image views.
 */
package zenvedor.digitalclocklivewallpaper

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import zenvedor.digitalclocklivewallpaper.colorpicker.SwatchView
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BackgroundTest {
    /**
     * One settings instance serves both the tests and the screens they open. A value a screen
     * stores can be read here directly, and a value set here before open() is what the screen
     * starts with.
     */
    private val settings = ClockSettings2.getInstance(RuntimeEnvironment.getApplication())

    private fun open(): Pair<Background, List<ImageView>> {
        val activity = Robolectric.buildActivity(Background::class.java).setup().get()
        // Relies on the order of a depth-first walk of the window: the preview image comes before
        // both arrows, and the destructuring in the tests depends on that.
        val images = activity.window.decorView.tree().filterIsInstance<ImageView>()
        return activity to images // the preview, then the left and right arrows
    }

    @Test
    fun arrowsStepThroughThePreinstalledBackgroundsAndWrap() {
        val (activity, images) = open()
        val (preview, left, right) = images
        left.performClick()
        // From the default index 0, left wraps to 14. Right twice then goes 14, 0, 1, so the
        // indexes run 0 to 14.
        assertEquals(14, settings.backIndex.value)
        right.performClick()
        right.performClick()
        assertEquals(1, settings.backIndex.value)
        // The preview picture is loaded off the main thread, so settle lets that work post its
        // result before the drawable is checked.
        settle()
        assertTrue(preview.drawable != null)
        // The flag is cleared first so the check below shows that this click raised it. Picking
        // pre-installed also moves picType from modeDouble to index.
        ClockSettings2.sharedFlag = false
        settings.picType.value = settings.modeDouble
        activity.window.decorView.withText("From pre-installed").performClick()
        assertEquals(settings.index, settings.picType.value)
        assertTrue(ClockSettings2.sharedFlag)
    }

    @Test
    fun galleryNeedsPermissionThenCropsToTheScreensShape() {
        val (activity, images) = open()
        activity.window.decorView.withText("From Gallery").performClick()
        // One denied result (-1 is PackageManager.PERMISSION_DENIED) is enough for the toast, even
        // though the second permission was granted.
        activity.onRequestPermissionsResult(1, arrayOf("a", "b"), intArrayOf(-1, 0))
        assertEquals("Access to gallery denied", ShadowToast.getTextOfLatestToast())

        // With both storage permissions granted, the click goes straight to the picker, which is
        // started for request code 200.
        shadowOf(activity.application).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
        activity.window.decorView.withText("From Gallery").performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(200, pick.requestCode)
        val picked = File(activity.cacheDir, "picked.png")
        picked.outputStream().use { Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The picked file's URI comes back as the result data. That starts the cropper on the
        // picture with request code 203.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, android.content.Intent().setData(Uri.fromFile(picked)))

        val crop = shadowOf(activity).nextStartedActivityForResult
        assertEquals(203, crop.requestCode)
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, crop.intent).setup().get()
        cropper.window.decorView.withText(" Done! ").performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).resultCode)
        // The crop result is handed back with no data. The screen then reads the cropped picture
        // it saved as pic.jpg in filesDir.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null)

        val metrics = activity.resources.displayMetrics
        val pic = BitmapFactory.decodeFile(File(activity.filesDir, "pic.jpg").path)
        // The saved picture has the screen's width-to-height ratio within 0.01. For a screen
        // taller than wide, cropping the 800 by 800 pick keeps all 800 rows and narrows the width,
        // as the next check shows.
        assertEquals(metrics.widthPixels.toFloat() / metrics.heightPixels, pic.width.toFloat() / pic.height, 0.01f)
        assertEquals(800, pic.height)
        assertEquals(settings.modeSingle, settings.picType.value)
        // A gallery picture hides both arrows.
        assertEquals(View.GONE, images[1].visibility)
        assertEquals(View.GONE, images[2].visibility)
    }

    @Test
    fun aSwatchColorFillsThePreviewAndIsStoredAndOnlyThenDropsTheGalleryPicture() {
        // A gallery picture is stored with picType modeSingle before the screen opens, so the test
        // can see when it is removed.
        val pic = File(RuntimeEnvironment.getApplication().filesDir, "pic.jpg")
        pic.outputStream().use { Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        settings.picType.value = settings.modeSingle
        val (activity, images) = open()
        activity.window.decorView.withText("From Colors").performClick()
        settle(50)
        // Closing the dialog this way leaves the stored picture and picType as they were.
        ShadowDialog.getLatestDialog().window!!.decorView.withText("X").performClick() // closed with no colour
        assertTrue(pic.exists())
        assertEquals(settings.modeSingle, settings.picType.value)

        activity.window.decorView.withText("From Colors").performClick()
        settle(50)
        val swatch = ShadowDialog.getLatestDialog().window!!.decorView.tree().filterIsInstance<SwatchView>().single()
        val time = SystemClock.uptimeMillis()
        // Only an up event is sent, at 10% across and 30% down the swatch. That single touch is
        // expected to pick the colour and dismiss the dialog.
        swatch.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, swatch.width * 0.1f, swatch.height * 0.3f, 0))
        assertEquals(Color.parseColor("#b71c1c"), settings.backgroundColor.value)
        // Choosing a colour switches picType to modeDouble, paints the preview's background with
        // it and deletes pic.jpg.
        assertEquals(settings.modeDouble, settings.picType.value)
        assertEquals(settings.backgroundColor.value, (images[0].background as ColorDrawable).color)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(pic.exists())
    }
}
