/*
 * Two entry points that run under Robolectric and check nothing. begin shows the menu and saves a
 * screenshot. wallpaper drives the renderer through WallpaperHost and prints what it draws for a
 * series of settings. Before each frame, wallpaper raises ClockSettings2.sharedFlag so the
 * renderer picks up the changed settings, and the labels are read back through the host's
 * reflection helpers.
 */
package zenvedor.digitalclocklivewallpaper

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.widget.TextView
import com.badlogic.gdx.graphics.g2d.Sprite
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's starts, not tests: mvn test -Dtest=Start#begin opens the app, and
 * mvn test -Dtest=Start#wallpaper runs the wallpaper, under Robolectric.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels for the screenshot
    fun begin() {
        val activity = Robolectric.buildActivity(Begin::class.java).setup().get()
        Thread.sleep(3100) // the splash
        settle()
        val screen = activity.window.decorView
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(picture))
        // The path is relative to the working directory the test runs in.
        File("target/begin.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Lists the text of every visible text view, in tree order.
        println("Begin shows: " + screen.tree().filterIsInstance<TextView>().filter { it.isShown }.map { it.text })
        println("Screenshot: target/begin.png")
    }

    @Test
    fun wallpaper() {
        val app = RuntimeEnvironment.getApplication()
        val settings = ClockSettings2.getInstance(app)
        val host = WallpaperHost(1080, 1920)
        fun show(what: String) {
            // Raising the flag makes the next frame rebuild from the current settings. frame()
            // keeps drawing until the background reports loaded.
            ClockSettings2.sharedFlag = true
            host.frame()
            // A solid background prints as the renderer's RGBA floats. Otherwise the printed
            // source follows picType, followed by the texture's size.
            val background = when {
                host.field("useSolidBackground") == true -> "colour " + (host.field("backgroundColor") as FloatArray).toList()
                settings.picType.value == settings.modeSingle -> "pic.jpg"
                else -> "pre-installed " + settings.backIndex.value
            }
            val texture = (host.field("backgroundSprite") as Sprite).texture
            println("$what; background: $background" + if (host.field("useSolidBackground") == true) "" else ", ${texture.width}x${texture.height}")
            for (label in listOf("hourLabel", "secondsLabel", "ampmLabel", "dateLabel")) {
                // Hour and date always print, while seconds and AM/PM print only when their
                // settings are on.
                val shown = label == "hourLabel" || label == "dateLabel" ||
                        (label == "secondsLabel" && settings.showSeconds.value) || (label == "ampmLabel" && settings.showAmPm.value)
                if (shown) println("  $label: '" + host.text(label) + "' at x, y, width " + host.bounds(label))
            }
        }
        show("Stored settings")
        // Inverts whatever was stored, so the output shows a change from either starting value.
        settings.show24h.value = !settings.show24h.value
        settings.showSeconds.value = true
        settings.showAmPm.value = true
        settings.firstIndex.value = 1
        settings.secondIndex.value = 4
        settings.thirdIndex.value = 7
        show("24 h switched, seconds, AM/PM, date as Day abbreviated, Month abbreviated, YY")
        // A landscape picture, wider than tall, drawn on the 1080 by 1920 portrait surface.
        File(app.filesDir, "pic.jpg").outputStream().use { Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        settings.picType.value = settings.modeSingle
        show("A picture from the gallery (1200x800, turned for portrait)")
        // The colour is stored before picType switches to modeDouble.
        settings.backgroundColor.value = Color.rgb(0, 128, 255)
        settings.picType.value = settings.modeDouble
        show("A colour")
    }
}
