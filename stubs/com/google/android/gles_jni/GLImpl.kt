// Stand-in for the platform's GL object, part of the GL device stand-in (see gldevice/GlDevice.kt):
// EGL's constants make one, and the platform's own is native code that Robolectric does not load.
// On a device the platform's own class is loaded instead of this one.
package com.google.android.gles_jni

import javax.microedition.khronos.opengles.GL

class GLImpl : GL
