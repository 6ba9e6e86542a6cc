package zenvedor.digitalclocklivewallpaper

import com.badlogic.gdx.ApplicationListener
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.android.AndroidGraphics
import com.badlogic.gdx.graphics.g2d.BitmapFont
import gldevice.GlDevice
import org.robolectric.Robolectric

/**
 * Does the Android system's part for LwLauncher under Robolectric: creates the service, brings up
 * its wallpaper engine (libGDX then calls onCreateApplication), and in place of the GL thread, which
 * gets no EGL surface here, has AndroidGraphics create the renderer and draw frames on the GL
 * device stand-in.
 */
class WallpaperHost(width: Int, height: Int) {
    val service: LwLauncher = Robolectric.setupService(LwLauncher::class.java)
    private val gl10 = GlDevice.gl10()
    private val graphics: AndroidGraphics

    init {
        val engine = service.onCreateEngine() as com.badlogic.gdx.backends.android.AndroidLiveWallpaperService.AndroidWallpaperEngine
        engine.onSurfaceCreated(engine.surfaceHolder)
        graphics = Gdx.graphics as AndroidGraphics
        graphics.setGL20(GlDevice.gl20())
        graphics.onSurfaceCreated(gl10, null)
        graphics.onSurfaceChanged(gl10, width, height)
    }

    val renderer: ApplicationListener get() = service.liveWallpaper.applicationListener

    /** Draws frames until the background is loaded (it may load on another thread). */
    fun frame() {
        repeat(50) {
            graphics.onDrawFrame(gl10)
            if (field("imageLoaded") == true) return
            Thread.sleep(20)
        }
    }

    fun field(name: String): Any? {
        val field = renderer.javaClass.getDeclaredField(name)
        field.isAccessible = true
        return field.get(renderer)
    }

    /** The text a FontLabel of the renderer last drew, read from its font's glyph cache. */
    fun text(label: String): String {
        val fontField = FontLabel::class.java.getDeclaredField("font")
        fontField.isAccessible = true
        val font = fontField.get(field(label)) as BitmapFont
        return font.cache.layouts.joinToString("") { layout -> layout.runs.joinToString("") { run -> run.glyphs.map { it.id.toChar() }.joinToString("") } }
    }

    /** Where a FontLabel of the renderer is placed: x, y and width. */
    fun bounds(label: String): List<Float> = listOf("x", "y", "width").map {
        val f = FontLabel::class.java.getDeclaredField(it)
        f.isAccessible = true
        f.get(field(label)) as Float
    }
}
