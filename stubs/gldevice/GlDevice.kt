// Stand-in for the GL device, which a host without a GPU (Robolectric) lacks: it draws nothing, but
// answers as a working OpenGL ES 2.0 does, so that libGDX's code runs through it. Shaders compile,
// programs link, and every object asked for gets a new id.
package gldevice

import com.badlogic.gdx.graphics.GL20
import java.lang.reflect.Proxy
import java.nio.IntBuffer
import java.util.concurrent.atomic.AtomicInteger
import javax.microedition.khronos.opengles.GL10

object GlDevice {
    private val ids = AtomicInteger(1)

    /** The GL20 that libGDX draws with. */
    fun gl20(): GL20 = Proxy.newProxyInstance(GL20::class.java.classLoader, arrayOf(GL20::class.java)) { _, method, args ->
        when (method.name) {
            "glCreateShader", "glCreateProgram", "glGenBuffer", "glGenTexture", "glGenFramebuffer", "glGenRenderbuffer",
            "glGetUniformLocation" -> ids.getAndIncrement()
            "glGenBuffers", "glGenTextures" -> {
                val out = args[1] as IntBuffer
                for (i in 0 until args[0] as Int) out.put(out.position() + i, ids.getAndIncrement())
                null
            }
            // COMPILE_STATUS and LINK_STATUS true; no active attributes or uniforms to list.
            "glGetShaderiv", "glGetProgramiv" -> {
                val pname = args[1] as Int
                (args[2] as IntBuffer).put(0, if (pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS) 1 else 0)
                null
            }
            "glGetIntegerv" -> {
                (args[1] as IntBuffer).put(0, if (args[0] == GL20.GL_MAX_TEXTURE_SIZE) 4096 else 0)
                null
            }
            "glGetString" -> "OpenGL ES 2.0"
            "glGetShaderInfoLog", "glGetProgramInfoLog" -> ""
            else -> zero(method.returnType)
        }
    } as GL20

    /** The little of GL10 that libGDX's Android backend calls on the GL thread. */
    fun gl10(): GL10 = Proxy.newProxyInstance(GL10::class.java.classLoader, arrayOf(GL10::class.java)) { _, method, _ ->
        if (method.name == "glGetString") "OpenGL ES 2.0" else zero(method.returnType)
    } as GL10

    private fun zero(type: Class<*>): Any? = when (type) {
        java.lang.Boolean.TYPE -> false
        java.lang.Integer.TYPE -> 0
        java.lang.Float.TYPE -> 0f
        java.lang.Long.TYPE -> 0L
        else -> null
    }
}
