// Stand-in for the GL device's EGL (see gldevice/GlDevice.kt), for a host without a GPU: the
// platform's EGL is native code that Robolectric does not load. It reports one config for any
// request, as a device with OpenGL ES 2.0 does to libGDX's check, and answers "none" to the rest.
// On a device the platform's own class is loaded instead of this one.
package javax.microedition.khronos.egl

import java.lang.reflect.Proxy
import javax.microedition.khronos.opengles.GL

abstract class EGLContext {
    abstract fun getGL(): GL

    companion object {
        private val egl = Proxy.newProxyInstance(EGL10::class.java.classLoader, arrayOf(EGL10::class.java)) { _, method, args ->
            when {
                method.name == "eglChooseConfig" -> {
                    (args[4] as IntArray)[0] = 1
                    true
                }
                method.returnType == java.lang.Boolean.TYPE -> false
                method.returnType == java.lang.Integer.TYPE -> 0
                else -> null
            }
        } as EGL

        @JvmStatic
        fun getEGL(): EGL = egl
    }
}
