/*
 * Builds a bar in the accent colour, 55 design units tall, pinned to the top of parent. The title
 * is centred in the bar, and a close control sits at the end edge. Both texts get the same white,
 * centred, 24-unit style, so the X lines up with the title. The bar is added to parent before it
 * is returned.
 */
package zenvedor.digitalclocklivewallpaper

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

/**
 * The title bar at the top of a screen or dialog, with a close control that runs onClose.
 */
class HeaderBuilder(private val context: Context) {
    /**
     * Its scale sizes the bar and its text by the same screen-height rule the other screens use.
     */
    private val metrics = DialogMetrics(context)

    /** Adds the bar to the top of parent and returns it; callers place their views below its id. */
    fun buildHeader(parent: RelativeLayout, title: String, onClose: () -> Unit): View {
        val header = RelativeLayout(context)
        val headerParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, metrics.scale(55f).toInt())
        headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        header.layoutParams = headerParams
        header.setBackgroundColor(Color.parseColor("#117b96"))
        header.id = View.generateViewId()

        val titleView = TextView(context)
        val titleParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        titleView.layoutParams = titleParams
        style(titleView, title)
        header.addView(titleView)

        val close = TextView(context)
        // The control's width equals the bar's height, so the close target is a square at the end
        // edge. MATCH_PARENT makes the bar's whole height tappable.
        val closeParams = RelativeLayout.LayoutParams(metrics.scale(55f).toInt(), RelativeLayout.LayoutParams.MATCH_PARENT)
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_END)
        close.layoutParams = closeParams
        style(close, "X")
        close.setOnClickListener { onClose() }
        header.addView(close)

        parent.addView(header)
        return header
    }

    private fun style(text: TextView, string: String) {
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, metrics.scale(24f))
        text.text = string
        text.setTextColor(Color.WHITE)
        text.gravity = Gravity.CENTER
        text.typeface = Typeface.create("sans-serif", Typeface.NORMAL)
    }
}
