/*
 * Brings up the live wallpaper renderer through WallpaperHost and checks what its frames produce.
 * The checks cover the clock labels' text and placement, each background source with the fallback
 * for an unreadable picture, the double tap that opens the app, no loading while the surface has
 * no height, and the screen-off state. Settings change on the shared ClockSettings2, and the
 * renderer rebuilds on the next frame when sharedFlag is raised, which that frame then clears.
 */
package zenvedor.digitalclocklivewallpaper

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.PowerManager
import com.badlogic.gdx.InputProcessor
import com.badlogic.gdx.graphics.g2d.Sprite
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class WallpaperTest {
    private val app = RuntimeEnvironment.getApplication()
    private val settings = ClockSettings2.getInstance(app)

    /**
     * Builds the expected hour text. In 12-hour form an HOUR of 0 shows as 12, so 00:05 and 12:05
     * both read 12:05.
     */
    private fun hour(is24: Boolean): String {
        val now = Calendar.getInstance()
        val hour = if (is24) now[Calendar.HOUR_OF_DAY] else if (now[Calendar.HOUR] == 0) 12 else now[Calendar.HOUR]
        return String.format("%02d:%02d", hour, now[Calendar.MINUTE])
    }

    @Test
    fun drawsTimeSecondsAmPmAndDateAsSetAndRebuildsWhenFlagged() {
        settings.show24h.value = true
        settings.showSeconds.value = true
        settings.showAmPm.value = true
        // With indexes 6, 5 and 8, the date is the year followed by the two-digit month, as the
        // check below expects.
        settings.firstIndex.value = 6
        settings.secondIndex.value = 5
        settings.thirdIndex.value = 8
        val host = WallpaperHost(1080, 1920)
        host.frame()
        val now = Calendar.getInstance()
        assertEquals(hour(true), host.text("hourLabel"))
        assertTrue(host.text("secondsLabel").matches(Regex("\\d\\d")))
        assertEquals(if (now[Calendar.AM_PM] == Calendar.PM) "PM" else "AM", host.text("ampmLabel"))
        assertEquals(String.format("%d %02d", now[Calendar.YEAR], now[Calendar.MONTH] + 1), host.text("dateLabel"))
        // seconds right of the hour, AM/PM left of it, the date below
        val (x, y) = host.bounds("hourLabel")
        // Positions come from FontLabel's x and y fields. A smaller y for the date means lower on
        // screen, because libGDX's y axis points up.
        assertTrue(host.bounds("secondsLabel")[0] > x && host.bounds("ampmLabel")[0] < x && host.bounds("dateLabel")[1] < y)

        settings.show24h.value = false
        // The flag makes this frame rebuild the labels with show24h off, and the frame clears the
        // flag.
        ClockSettings2.sharedFlag = true
        host.frame()
        assertFalse(ClockSettings2.sharedFlag)
        assertEquals(hour(false), host.text("hourLabel"))
    }

    @Test
    fun eachBackgroundKindAndAnUnreadablePictureFallsBack() {
        val host = WallpaperHost(1080, 1920)
        host.frame()
        // With default settings the renderer draws a picture texture, not a solid colour.
        assertEquals(false, host.field("useSolidBackground"))
        assertEquals(270, (host.field("backgroundSprite") as Sprite).texture.width) // p/0

        settings.backgroundColor.value = Color.RED
        settings.picType.value = settings.modeDouble
        ClockSettings2.sharedFlag = true
        host.frame()
        assertEquals(true, host.field("useSolidBackground"))
        // Color.RED is held as RGBA floats 1, 0, 0, 1.
        assertArrayEquals(floatArrayOf(1f, 0f, 0f, 1f), host.field("backgroundColor") as FloatArray, 0f)

        val pic = File(app.filesDir, "pic.jpg")
        pic.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        settings.picType.value = settings.modeSingle
        ClockSettings2.sharedFlag = true
        host.frame()
        assertEquals(false, host.field("useSolidBackground"))
        // The texture keeps the 300-pixel width of the stored 300 by 200 picture.
        assertEquals(300, (host.field("backgroundSprite") as Sprite).texture.width)

        // An unreadable pic.jpg makes the renderer switch picType to index, delete the file and go
        // back to the 270-wide pre-installed texture.
        pic.writeText("not a picture")
        ClockSettings2.sharedFlag = true
        host.frame()
        assertEquals(settings.index, settings.picType.value)
        assertFalse(pic.exists())
        assertEquals(270, (host.field("backgroundSprite") as Sprite).texture.width)
    }

    @Test
    fun aDoubleTapOpensTheAppWhilePersonalizeIsOn() {
        val host = WallpaperHost(1080, 1920)
        host.frame()
        val input = host.renderer as InputProcessor
        // Two of these taps at one point, with no time passing between them, form the double tap.
        fun tap() {
            input.touchDown(500, 900, 0, 0)
            input.touchUp(500, 900, 0, 0)
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        tap()
        tap()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Begin::class.java.name, intent.component!!.className)
        // The activity is started from a service, not an activity, so the intent carries
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        // With personalize off and the renderer rebuilt, the same double tap starts nothing.
        settings.personalize.value = false
        ClockSettings2.sharedFlag = true
        host.frame()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        tap()
        tap()
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun framesBeforeTheSurfaceHasAHeightDrawNothing() {
        // The height is 0, so frame() makes all 50 of its attempts and imageLoaded stays false.
        val host = WallpaperHost(1080, 0)
        host.frame()
        assertEquals(false, host.field("imageLoaded"))
    }

    @Test
    fun sleepsWhileTheScreenIsOff() {
        val host = WallpaperHost(1080, 1920)
        host.frame()
        assertEquals(false, host.field("screenOff"))
        // Once PowerManager reports the screen as not interactive, the next frame sets screenOff.
        shadowOf(app.getSystemService(PowerManager::class.java)).setIsInteractive(false)
        host.frame()
        assertEquals(true, host.field("screenOff"))
    }
}
