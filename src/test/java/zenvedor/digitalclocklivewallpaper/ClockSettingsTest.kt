/*
 * Opens the clock settings screen and checks three things: clicking each of its three rows flips
 * one boolean in ClockSettings2, a click raises the shared change flag, and X closes the screen.
 */
package zenvedor.digitalclocklivewallpaper

import android.view.View
import android.widget.RelativeLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ClockSettingsTest {

    @Test
    fun eachToggleFlipsAndStoresItsSetting() {
        val settings = ClockSettings2.getInstance(RuntimeEnvironment.getApplication())
        settings.showAmPm.value = true
        val activity = Robolectric.buildActivity(ClockSettings::class.java).setup().get()
        val root = activity.findViewById<View>(R.id.clockSettings)
        // Each label starts with two spaces. The row is the label's parent, and it is the row that
        // takes the clicks.
        val rows = listOf("  24h format", "  Show AM/PM", "  Show seconds").map { root.withText(it).parent as View }
        // one row under the other
        assertEquals(listOf(rows[0].id, rows[1].id), rows.drop(1).map { (it.layoutParams as RelativeLayout.LayoutParams).getRule(RelativeLayout.BELOW) })
        // Cleared first so the check shows that the row's click raised it.
        ClockSettings2.sharedFlag = false
        rows[0].performClick()
        assertTrue(ClockSettings2.sharedFlag)
        rows[1].performClick()
        rows[2].performClick()
        // showAmPm was set true before opening, so its click turns it off. show24h and showSeconds
        // turn on with one click, and a second click turns showSeconds off again.
        assertTrue(settings.show24h.value)
        assertFalse(settings.showAmPm.value)
        assertTrue(settings.showSeconds.value)
        rows[2].performClick()
        assertFalse(settings.showSeconds.value)

        root.withText("X").performClick()
        assertTrue(activity.isFinishing)
    }
}
