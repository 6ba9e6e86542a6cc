package zenvedor.digitalclocklivewallpaper

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf

/** Every view in the tree under this one, itself first. */
fun View.tree(): List<View> =
    listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).tree() } else emptyList()

/** The view in the tree showing exactly this text. */
fun View.withText(text: String): TextView = tree().filterIsInstance<TextView>().single { it.text.toString() == text }

/** Runs what is queued on the main thread, giving other threads (Glide's, the splash's) time to post. */
fun settle(millis: Long = 300) {
    val end = System.currentTimeMillis() + millis
    do {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    } while (System.currentTimeMillis() < end)
    shadowOf(Looper.getMainLooper()).idle()
}
