package zenvedor.digitalclocklivewallpaper

import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import zenvedor.digitalclocklivewallpaper.colorpicker.ColorPickerDialogContext

/**
 * The main menu: it opens each settings screen and the text colour picker, and offers the
 * wallpaper to the system.
 */
class FinalLayout(private val activity: Activity) {
    private val screenHeight = activity.resources.displayMetrics.heightPixels.toFloat()
    private val screenWidth = activity.resources.displayMetrics.widthPixels.toFloat()
    private val container = LinearLayout(activity)
    private val entries = ArrayList<View>()

    private fun scale(size: Float): Float {
        val aspectRatio = screenHeight / screenWidth
        return if (aspectRatio <= 2.056f) size * 0.001458333f * screenHeight
        else size * 0.001458333f * screenHeight * (3.056f - aspectRatio)
    }

    fun attach(parent: RelativeLayout) {
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        container.layoutParams = params
        container.orientation = LinearLayout.VERTICAL
        container.id = View.generateViewId()
        addEntry("Background") { activity.startActivity(Intent(activity, Background::class.java)) }
        addEntry("Appearance") { activity.startActivity(Intent(activity, Appearance::class.java)) }
        addEntry("Date format") { activity.startActivity(Intent(activity, DateFormat::class.java)) }
        addEntry("Clock settings") { activity.startActivity(Intent(activity, ClockSettings::class.java)) }
        addEntry("Text color") { pickTextColor() }
        addEntry("Set wallpaper") {
            val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName(activity, LwLauncher::class.java))
            activity.startActivity(intent)
        }
        parent.addView(container)
    }

    fun container(): LinearLayout = container

    fun hide() {
        container.visibility = View.GONE
    }

    /** Stops the entries from opening anything; with dropViews, also removes them. */
    fun stop(dropViews: Boolean = false) {
        for (entry in entries) entry.setOnClickListener(null)
        if (dropViews) {
            container.removeAllViews()
            entries.clear()
        }
    }

    private fun addEntry(label: String, onClick: () -> Unit) {
        val entry = TextView(activity)
        val params = LinearLayout.LayoutParams(scale(300f).toInt(), scale(50f).toInt())
        params.topMargin = scale(12f).toInt()
        entry.layoutParams = params
        entry.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(22f))
        entry.text = label
        entry.setTextColor(Color.parseColor("#117b96"))
        entry.gravity = Gravity.CENTER
        entry.typeface = Typeface.create("sans-serif", Typeface.NORMAL)
        entry.setBackgroundResource(R.drawable.buttons_back)
        entry.foreground = activity.resources.getDrawable(R.drawable.ripple_gray, activity.theme)
        entry.setOnClickListener { onClick() }
        entries.add(entry)
        container.addView(entry)
    }

    private fun pickTextColor() {
        val settings = ClockSettings2.getInstance(activity)
        // The reset swatch shows the colour most backgrounds use when none is set.
        ColorPickerDialogContext(activity).showColorPicker("Text color", Color.rgb(9, 74, 74), settings.textColor.value, { color ->
            settings.textColor.value = color
            settings.textColorModified.value = true
            ClockSettings2.sharedFlag = true
        }, {
            settings.textColorModified.value = false
            ClockSettings2.sharedFlag = true
        })
    }
}
