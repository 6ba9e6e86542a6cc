package zenvedor.digitalclocklivewallpaper

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's starts: run with mvn test -Dtest=Start#begin (or #wallpaper). Not a test.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun wallpaper() {
        val host = WallpaperHost(1080, 1920)
        host.frame()
        for (label in listOf("hourLabel", "secondsLabel", "ampmLabel", "dataLabel")) {
            try {
                println("$label: '" + host.text(label) + "' at " + host.bounds(label))
            } catch (e: Exception) {
                println("$label: not shown")
            }
        }
    }
}
