/*
 * Checks ClockSettings2 on its own. A value set through one accessor reads back through the others
 * and through a second getInstance call. computeMode follows doubleMode, and the portrait clock
 * size is computed from the screen until one is stored. Changing the background clears the opacity
 * flag unless opacity applies to all backgrounds.
 */
package zenvedor.digitalclocklivewallpaper

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val settings = ClockSettings2.getInstance(RuntimeEnvironment.getApplication())

    @Test
    fun valueWrittenInOneFormIsReadInTheOthers() {
        settings.firstIndex.value = 6
        settings.showSeconds.set(true)
        // A second getInstance call reads what the first wrote, whether by Kotlin property, by
        // set/get or by Java-style getters. The values 2 and 0.45 checked here are defaults.
        val again = ClockSettings2.getInstance(RuntimeEnvironment.getApplication())
        assertEquals(6, again.getFirstIndex().getValue())
        assertTrue(again.showSeconds.get())
        assertEquals(2, again.secondIndex.value)
        assertEquals(0.45f, again.clockSizeLand.value, 0f)
    }

    @Test
    fun computeModeFollowsDoubleMode() {
        settings.doubleMode.value = true
        assertEquals(settings.choiceFirst, settings.computeMode())
        settings.doubleMode.value = false
        assertEquals(settings.choiceThird, settings.computeMode())
    }

    @Test
    fun portraitSizeFitsTheWidthWithinItsRangeUntilOneIsStored() {
        // With no size stored, the result is width / (1.9055 × height), held to 0.12..0.34. So
        // 1080 by 2400 gives 0.2362, 1080 by 1200 gives 0.472 capped to 0.34, and 300 by 2400
        // gives 0.066 raised to 0.12.
        assertEquals(1080f / (1.9055f * 2400), settings.loadClockSizePort(1080, 2400), 1e-5f)
        assertEquals(0.34f, settings.loadClockSizePort(1080, 1200), 0f)
        assertEquals(0.12f, settings.loadClockSizePort(300, 2400), 0f)
        // A stored size wins over the computed one until resetClockSizePort clears it.
        settings.setClockSizePort(0.2f)
        assertEquals(0.2f, settings.loadClockSizePort(1080, 2400), 0f)
        settings.resetClockSizePort()
        assertEquals(0.34f, settings.loadClockSizePort(1080, 1200), 0f)
    }

    @Test
    fun anotherBackgroundDropsTheOpacityUnlessItAppliesToAll() {
        settings.alphaModified.value = true
        settings.backIndex.value = 0
        assertTrue(settings.alphaModified.value)
        // Writing index 0 left the flag set, while index 3 or a switch of picType clears it. With
        // applyOpacityToAllBacks on, moving to index 4 keeps it.
        settings.backIndex.value = 3
        assertFalse(settings.alphaModified.value)
        settings.alphaModified.value = true
        settings.picType.value = settings.modeDouble
        assertFalse(settings.alphaModified.value)
        settings.applyOpacityToAllBacks.value = true
        settings.alphaModified.value = true
        settings.backIndex.value = 4
        assertTrue(settings.alphaModified.value)
    }
}
