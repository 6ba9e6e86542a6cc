/*
 * Robolectric tests of the Appearance screen. They drive its views with touches and clicks, then
 * check what it stored through a ClockSettings2 that reads the same preferences. The tests cover
 * Set after the frame is dragged, faded and resized in portrait, Reset after stored values are
 * seeded, and the confirmation that must come before apply-to-all turns on.
 */
package zenvedor.digitalclocklivewallpaper

import android.app.AlertDialog
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class AppearanceTest {
    private val settings = ClockSettings2.getInstance(RuntimeEnvironment.getApplication())

    private fun touch(view: View, action: Int, x: Float = 0f, y: Float = 0f) {
        val time = SystemClock.uptimeMillis()
        // With metaState 0 this builds a single-pointer event at (x, y) and sends it through the
        // view's normal touch handling.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
    }

    @Test
    fun setStoresTheMovedResizedFadedFrameForThisOrientation() {
        val activity = Robolectric.buildActivity(Appearance::class.java).setup().get()
        val root = activity.findViewById<View>(R.id.appearance)
        // the frame, opacity plus and minus, size plus and minus, the "Apply to all" check
        val (frame, _, opacityMinus, sizePlus) = root.tree().filterIsInstance<ImageView>()
        touch(frame, MotionEvent.ACTION_DOWN, 100f, 100f)
        touch(frame, MotionEvent.ACTION_MOVE, 130f, 80f)
        touch(frame, MotionEvent.ACTION_UP, 130f, 80f)
        touch(opacityMinus, MotionEvent.ACTION_DOWN)
        touch(sizePlus, MotionEvent.ACTION_DOWN)
        // Cleared just before Set, so the later assertion shows that Set itself raised the flag.
        ClockSettings2.sharedFlag = false
        root.withText("Set").performClick()

        val width = activity.resources.displayMetrics.widthPixels
        val height = activity.resources.displayMetrics.heightPixels
        assertTrue(settings.portClicked.value)
        assertFalse(settings.landClicked.value)
        // The drag moved the frame 30 px right and 20 px up, and each shift is stored as a
        // fraction of the screen's width or height.
        assertEquals(0.5f + 30f / width, settings.clockPortX.value, 0.005f)
        assertEquals(0.37f - 20f / height, settings.clockPortY.value, 0.005f)
        assertTrue(settings.alphaModified.value)
        assertEquals(0.8f, settings.clockOpacity.value, 1e-4f)
        // One tap of size plus adds 0.22 / 20 = 0.011 to the fitted 0.34.
        assertEquals(0.34f + 0.22f / 20, settings.loadClockSizePort(width, height), 1e-4f)
        assertTrue(ClockSettings2.sharedFlag)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun resetClearsThePositionOpacityAndSize() {
        settings.portClicked.value = true
        settings.landClicked.value = true
        settings.alphaModified.value = true
        settings.applyOpacityToAllBacks.value = true
        settings.setClockSizePort(0.2f)
        val activity = Robolectric.buildActivity(Appearance::class.java).setup().get()
        activity.findViewById<View>(R.id.appearance).withText("Reset").performClick()
        assertFalse(settings.portClicked.value || settings.landClicked.value || settings.alphaModified.value || settings.applyOpacityToAllBacks.value)
        // Nothing is stored, so the default applies: 320 / (1.9055 * 470) ≈ 0.357, clamped to
        // 0.34. An exact match shows the stored 0.2 was removed.
        assertEquals(0.34f, settings.loadClockSizePort(320, 470), 0f)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun applyToAllAsksBeforeTurningOnAndTurnsOffAtOnce() {
        val activity = Robolectric.buildActivity(Appearance::class.java).setup().get()
        val check = activity.findViewById<View>(R.id.appearance).tree().filterIsInstance<ImageView>().last()
        check.performClick()
        assertFalse(settings.applyOpacityToAllBacks.value)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle(50)
        assertTrue(settings.applyOpacityToAllBacks.value)
        // Turning the option off needs no dialog, so a second click clears it at once.
        check.performClick()
        assertFalse(settings.applyOpacityToAllBacks.value)
    }
}
