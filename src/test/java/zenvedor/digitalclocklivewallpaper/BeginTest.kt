/*
 * Runs the Begin menu under Robolectric. After the splash, its entries start the settings screens
 * and the live wallpaper chooser, and its text colour dialog stores or resets the wallpaper's text
 * colour. Back shows or skips an interstitial depending on doubleMode, which each start flips.
 * Started activities are taken from the shadow's queue, and dialog views are found by type inside
 * the latest dialog.
 */
package zenvedor.digitalclocklivewallpaper

import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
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
import zenvedor.digitalclocklivewallpaper.colorpicker.ColorPickerView

@RunWith(RobolectricTestRunner::class)
class BeginTest {
    private val settings = ClockSettings2.getInstance(RuntimeEnvironment.getApplication())

    private fun openMenu(): Activity {
        val activity = Robolectric.buildActivity(Begin::class.java).setup().get()
        // Sleeps past the splash, which ends from another thread, then settles so the main thread
        // runs what it posted and the menu's entries exist.
        Thread.sleep(3100)
        settle()
        return activity
    }

    @Test
    fun afterTheSplashTheMenuOpensEachScreenAndOffersTheWallpaper() {
        val activity = openMenu()
        val root = activity.findViewById<View>(R.id.totalLayout)
        // Each click starts one activity. nextStartedActivity takes them from the shadow's queue
        // in order, so each check sees the screen its own click started.
        for ((label, screen) in listOf("Background" to Background::class.java, "Appearance" to Appearance::class.java,
                "Date format" to DateFormat::class.java, "Clock settings" to ClockSettings::class.java)) {
            root.withText(label).performClick()
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
        // The wallpaper entry opens the system's live wallpaper chooser with LwLauncher
        // preselected.
        root.withText("Set wallpaper").performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.action)
        assertEquals(ComponentName(activity, LwLauncher::class.java),
                intent.getParcelableExtra<ComponentName>(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT))
    }

    @Test
    fun textColorPickerSetsAndResetsTheWallpaperTextColor() {
        val activity = openMenu()
        activity.findViewById<View>(R.id.totalLayout).withText("Text color").performClick()
        settle()
        val picker = ShadowDialog.getLatestDialog().window!!.decorView.tree().filterIsInstance<ColorPickerView>().single()
        // Drawn once into an off-screen bitmap before any tap.
        picker.draw(Canvas(Bitmap.createBitmap(picker.width, picker.height, Bitmap.Config.ARGB_8888)))
        // Sends a down and then an up at one point, given as fractions of the picker's width and
        // height.
        fun tap(x: Float, y: Float) {
            val time = SystemClock.uptimeMillis()
            picker.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x * picker.width, y * picker.height, 0))
            picker.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x * picker.width, y * picker.height, 0))
        }
        tap(0.79f, 0.69f) // the palette's bottom right: a dark colour
        tap(0.75f, 0.92f) // Set
        assertTrue(settings.textColorModified.value)
        // The stored colour is the picker's finalColor, and the Set tap also closes the dialog.
        assertEquals(picker.finalColor, settings.textColor.value)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        activity.findViewById<View>(R.id.totalLayout).withText("Text color").performClick()
        settle()
        val again = ShadowDialog.getLatestDialog().window!!.decorView.tree().filterIsInstance<ColorPickerView>().single()
        again.draw(Canvas(Bitmap.createBitmap(again.width, again.height, Bitmap.Config.ARGB_8888)))
        val time = SystemClock.uptimeMillis()
        // A down alone at 20% across on the buttons' row resets the colour and clears
        // textColorModified, with no up sent.
        again.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0.2f * again.width, 0.92f * again.height, 0))
        assertFalse(settings.textColorModified.value)

        // a press on Set that shifts a little before it lifts sets once
        var sets = 0
        // A counting listener replaces the dialog's own, so only the number of Set callbacks is
        // checked.
        again.setListener(object : ColorPickerView.ColorPickerActionListener {
            override fun onSetClicked() { sets++ }
            override fun onResetClicked() {}
        })
        // Down at 75% across, two small moves to 77%, then up at 77%: the whole gesture still
        // counts as one Set.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 0.75f, MotionEvent.ACTION_MOVE to 0.76f, MotionEvent.ACTION_MOVE to 0.77f, MotionEvent.ACTION_UP to 0.77f))
            again.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x * again.width, 0.92f * again.height, 0))
        assertEquals(1, sets)
    }

    @Test
    fun backLoadsAnInterstitialOnEveryOtherStartAndFinishesEitherWay() {
        settings.doubleMode.value = false // Begin flips it: this start shows an interstitial
        val withAd = Robolectric.buildActivity(Begin::class.java).setup().get()
        withAd.onBackPressed()
        assertFalse(withAd.isFinishing) // until the interstitial answers
        settle(50)
        assertTrue(withAd.isFinishing)

        val withoutAd = Robolectric.buildActivity(Begin::class.java).setup().get()
        // This start flipped doubleMode back to false, so computeMode gives choiceThird. No
        // interstitial is requested and back finishes at once.
        assertEquals(settings.choiceThird, settings.computeMode())
        withoutAd.onBackPressed()
        assertTrue(withoutAd.isFinishing)
    }
}
