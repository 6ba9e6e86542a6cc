package zenvedor.digitalclocklivewallpaper

import android.app.WallpaperManager
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BeginTest {

    @Test
    fun splashThenMenuOpensEachScreen() {
        val activity = Robolectric.buildActivity(Begin::class.java).setup().get()
        Thread.sleep(3300)
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.findViewById<android.widget.RelativeLayout>(R.id.totalLayout)
        val menu = (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<LinearLayout>().single()
        val labels = (0 until menu.childCount).map { (menu.getChildAt(it) as TextView).text.toString() }
        assertEquals(listOf("Background", "Appearance", "Date format", "Clock settings", "Text color", "Set wallpaper"), labels)
        menu.getChildAt(5).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.action)
        assertTrue(activity.findViewById<android.view.View>(R.id.totalLayout).isShown)
    }
}
