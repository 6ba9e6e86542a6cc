/*
 * Draws a 5 by 4 grid of colours that fills the view, and lets a tap choose one. A release is
 * mapped to a cell; that cell's colour is stored in finalColor, the view redraws, and the listener
 * is notified so it can read finalColor back. A swatch is marked only when finalColor equals its
 * colour exactly, alpha included, so a finalColor that is not in the table leaves no swatch
 * marked.
 */
package zenvedor.digitalclocklivewallpaper.colorpicker

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View

/**
 * A fixed set of colour swatches; the one equal to finalColor is marked, and a tap picks another.
 */
class SwatchView(context: Context) : View(context) {
    //The chosen color, with its alpha.
    var finalColor = 0
    private var listener: SwatchSelectListener? = null
    private val paint = Paint()
    private val colors = intArrayOf(
            Color.parseColor("#000000"), Color.parseColor("#444444"), Color.parseColor("#888888"), Color.parseColor("#cccccc"), Color.parseColor("#ffffff"),
            Color.parseColor("#b71c1c"), Color.parseColor("#e65100"), Color.parseColor("#f9a825"), Color.parseColor("#2e7d32"), Color.parseColor("#00695c"),
            Color.parseColor("#0277bd"), Color.parseColor("#1a237e"), Color.parseColor("#6a1b9a"), Color.parseColor("#ad1457"), Color.parseColor("#4e342e"),
            Color.parseColor("#ef9a9a"), Color.parseColor("#ffe082"), Color.parseColor("#a5d6a7"), Color.parseColor("#90caf9"), Color.parseColor("#ce93d8")
    )
    private val columns = 5
    /**
     * Integer division gives 20 / 5 = 4 rows. The table's size must stay a multiple of columns for
     * every swatch to fit inside the grid.
     */
    private val rows = colors.size / columns

    /**
     * Notified when a swatch is picked.
     */
    interface SwatchSelectListener {
        fun onSelected()
    }

    fun setSelectListener(listener: SwatchSelectListener?) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cellWidth = width.toFloat() / columns
        val cellHeight = height.toFloat() / rows
        // The fill is inset by a full gap and the border by half a gap, so the border's line runs
        // through the middle of the gap. For example, a 100 px tall cell gives an 8 px inset and a
        // marking border 8 px wide.
        val gap = cellHeight * 0.08f
        for (i in colors.indices) {
            val left = (i % columns) * cellWidth
            val top = (i / columns) * cellHeight
            paint.style = Paint.Style.FILL
            paint.color = colors[i]
            canvas.drawRect(left + gap, top + gap, left + cellWidth - gap, top + cellHeight - gap, paint)
            paint.style = Paint.Style.STROKE
            if (colors[i] == finalColor) {
                paint.strokeWidth = gap
                paint.color = Color.parseColor("#117b96")
            } else {
                paint.strokeWidth = 1f
                paint.color = Color.parseColor("#cccccc")
            }
            canvas.drawRect(left + gap * 0.5f, top + gap * 0.5f, left + cellWidth - gap * 0.5f, top + cellHeight - gap * 0.5f, paint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_UP && width > 0 && height > 0) {
            // Scales the touch point to a cell. With width 500, x = 260 gives 260 * 5 / 500 = 2.6,
            // which is column 2. coerceIn keeps releases at or beyond the view's edges inside the
            // grid.
            val column = (ev.x * columns / width).toInt().coerceIn(0, columns - 1)
            val row = (ev.y * rows / height).toInt().coerceIn(0, rows - 1)
            finalColor = colors[row * columns + column]
            invalidate()
            listener?.onSelected()
        }
        // Returning true for every action keeps the gesture's later events, ACTION_UP included,
        // coming to this view.
        return true
    }
}
