package zenvedor.digitalclocklivewallpaper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture

/**
 * The pre-installed backgrounds: assets "l/N" (landscape) and "p/N" (portrait).
 */
class ImageOptions {

    /** Decodes the background, sampled down while it stays at least as large as the screen. */
    fun loadBitmap(context: Context, path: String): Bitmap {
        val metrics = context.resources.displayMetrics
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        context.assets.open(path).use { BitmapFactory.decodeStream(it, null, options) }
        var sampleSize = 1
        while (options.outWidth / (sampleSize * 2) >= metrics.widthPixels && options.outHeight / (sampleSize * 2) >= metrics.heightPixels) {
            sampleSize *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sampleSize
        options.inPreferredConfig = Bitmap.Config.ARGB_8888
        return context.assets.open(path).use { BitmapFactory.decodeStream(it, null, options)!! }
    }

    /** A texture of the bitmap; runs on the GL thread. */
    fun toTexture(bitmap: Bitmap): Texture {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // Pixmap keeps RGBA bytes, the bitmap ARGB ints.
        val pixmap = Pixmap(bitmap.width, bitmap.height, Pixmap.Format.RGBA8888)
        val buffer = pixmap.pixels
        for (argb in pixels) {
            buffer.put((argb shr 16).toByte()).put((argb shr 8).toByte()).put(argb.toByte()).put((argb ushr 24).toByte())
        }
        buffer.position(0)
        val texture = Texture(pixmap)
        pixmap.dispose()
        return texture
    }
}
