package zenvedor.digitalclocklivewallpaper

import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.view.ViewConfiguration
import kotlin.math.abs

/**
 * Watches the wallpaper's presses: a double tap opens the app.
 */
class TouchTracker(private val context: Context) {
    private var startTime = 0L
    private var lastDown = Long.MIN_VALUE / 2
    private val lastTouch = IntArray(2)

    /** Presses before time (uptime, ms) are ignored. */
    fun setStartTime(time: Long) {
        startTime = time
    }

    /** The x and y of the last release. */
    fun getLastTouch(): IntArray = lastTouch

    /**
     * A press soon after the last one and near the last release is a double tap: it opens Begin.
     */
    fun onTouchDown(x: Int, y: Int, pointer: Int) {
        val now = SystemClock.uptimeMillis()
        if (now < startTime || pointer != 0) return
        val slop = ViewConfiguration.get(context).scaledDoubleTapSlop
        if (now - lastDown <= ViewConfiguration.getDoubleTapTimeout() && abs(x - lastTouch[0]) <= slop && abs(y - lastTouch[1]) <= slop) {
            lastDown = Long.MIN_VALUE / 2
            context.startActivity(Intent(context, Begin::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } else {
            lastDown = now
        }
    }
}
