package zenvedor.digitalclocklivewallpaper

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide

/**
 * Builds the views of the screens and dialogs in code, sized by the screens' scale rule: toggle rows
 * (ClockSettings), anchored images and buttons (Background) and the dialogs' size (colour pickers).
 */
class DialogMetrics(private val context: Context) {
    private val screenHeight = context.resources.displayMetrics.heightPixels.toFloat()
    private val screenWidth = context.resources.displayMetrics.widthPixels.toFloat()

    // The id of the last toggle row, which the next one is placed below.
    private var previousRow = 0

    /** The asset prefix of the on/off pictures: "drawables/checkyes.png" and "drawables/checkno.png". */
    val toggleType = "drawables/check"

    /** Each toggle row goes below the one before it. */
    val rowPlacement = RelativeLayout.BELOW

    /** The screens' scale rule: sizes follow the screen height, shrunk above ratio 2.056. */
    fun scale(size: Float): Float {
        val aspectRatio = screenHeight / screenWidth
        return if (aspectRatio <= 2.056f) size * 0.001458333f * screenHeight
        else size * 0.001458333f * screenHeight * (3.056f - aspectRatio)
    }

    fun dialogWidth(): Int = if (screenWidth > screenHeight) scale(575f).toInt() else (screenWidth * 0.83f).toInt()

    fun dialogHeight(): Int = scale(500f).toInt()

    fun reset() {
        previousRow = 0
    }

    /**
     * Adds a view to parent: a text button when text is given, else an image (an asset, or the
     * colour). Sizes and margins are design units; anchors are pairs of a rule and a view id, 0 for
     * a rule on the parent.
     */
    fun create(
        id: Int, parent: RelativeLayout, gravity: Int = Gravity.CENTER, width: Float, height: Float,
        left: Float = 0f, top: Float = 0f, right: Float = 0f, bottom: Float = 0f, anchors: IntArray,
        image: String? = null, color: String? = null, text: String? = null, textSize: Float = 0f,
        asButton: Boolean = false, onClick: () -> Unit
    ): View {
        val view = if (text != null) TextView(context) else ImageView(context)
        val params = RelativeLayout.LayoutParams(scale(width).toInt(), scale(height).toInt())
        params.setMargins(scale(left).toInt(), scale(top).toInt(), scale(right).toInt(), scale(bottom).toInt())
        for (i in anchors.indices step 2) {
            if (anchors[i + 1] == 0) params.addRule(anchors[i]) else params.addRule(anchors[i], anchors[i + 1])
        }
        view.layoutParams = params
        view.id = id
        if (view is TextView) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(textSize))
            view.text = text
            view.setTextColor(Color.parseColor("#117b96"))
            view.gravity = gravity
            view.typeface = Typeface.create("sans-serif", Typeface.NORMAL)
        }
        if (image != null) Glide.with(context).load("file:///android_asset/$image").into(view as ImageView)
        if (color != null) view.setBackgroundColor(Color.parseColor(color))
        if (asButton) {
            view.setBackgroundResource(R.drawable.buttons_back)
            view.foreground = context.resources.getDrawable(R.drawable.ripple_gray, context.theme)
        }
        view.setOnClickListener { onClick() }
        parent.addView(view)
        return view
    }

    /** Starts a new column of toggle rows at the top of area. */
    fun bind(area: RelativeLayout) {
        area.removeAllViews()
        previousRow = 0
    }

    /**
     * A row with a label and an on/off picture showing the stored value; a tap flips the value,
     * raises ClockSettings2.sharedFlag and calls listener.
     */
    fun addToggle(
        toggleType: String, area: RelativeLayout, rowPlacement: Int,
        labelText: String, initialValue: ClockSettings2.Item<Boolean>, listener: () -> Unit
    ) {
        val row = RelativeLayout(context)
        val rowParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, scale(50f).toInt())
        if (previousRow != 0) rowParams.addRule(rowPlacement, previousRow)
        row.layoutParams = rowParams
        row.id = View.generateViewId()
        previousRow = row.id

        val label = TextView(context)
        val labelParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_START)
        label.layoutParams = labelParams
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(20f))
        label.text = labelText
        label.setTextColor(Color.parseColor("#7d7d7d"))
        label.gravity = Gravity.CENTER_VERTICAL
        row.addView(label)

        val check = ImageView(context)
        val checkParams = RelativeLayout.LayoutParams(scale(1.591f * 34).toInt(), scale(34f).toInt())
        checkParams.addRule(RelativeLayout.ALIGN_PARENT_END)
        checkParams.addRule(RelativeLayout.CENTER_VERTICAL)
        checkParams.marginEnd = scale(20f).toInt()
        check.layoutParams = checkParams
        row.addView(check)

        val show = { on: Boolean ->
            Glide.with(context).load("file:///android_asset/" + toggleType + (if (on) "yes" else "no") + ".png").into(check)
        }
        show(initialValue.value)
        row.setOnClickListener {
            initialValue.value = !initialValue.value
            show(initialValue.value)
            ClockSettings2.sharedFlag = true
            listener()
        }
        area.addView(row)
    }
}
