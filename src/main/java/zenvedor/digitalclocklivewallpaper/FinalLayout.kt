/*
 * Builds the menu as a centred column of six text buttons. Each button opens a settings activity,
 * the text colour picker or the system's live-wallpaper preview. attach fills the container and
 * adds it to parent, so container(), hide and stop act on what attach built. The entries list
 * keeps the buttons in order: each new button anchors below the last one, and stop walks the list
 * to detach their listeners. Colour choices are written straight to ClockSettings2 and raise its
 * sharedFlag, so the wallpaper picks them up.
 */
package zenvedor.digitalclocklivewallpaper

import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import zenvedor.digitalclocklivewallpaper.colorpicker.ColorPickerDialogContext

/**
 * The main menu: it opens each settings screen and the text colour picker, and offers the
 * wallpaper to the system.
 */
class FinalLayout(private val activity: Activity) {
    private val metrics = DialogMetrics(activity)
    private val container = RelativeLayout(activity)
    private val entries = ArrayList<View>()

    fun attach(parent: RelativeLayout) {
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        container.layoutParams = params
        container.id = View.generateViewId()
        addEntry("Background") { activity.startActivity(Intent(activity, Background::class.java)) }
        addEntry("Appearance") { activity.startActivity(Intent(activity, Appearance::class.java)) }
        addEntry("Date format") { activity.startActivity(Intent(activity, DateFormat::class.java)) }
        addEntry("Clock settings") { activity.startActivity(Intent(activity, ClockSettings::class.java)) }
        addEntry("Text color") { pickTextColor() }
        // Asks the system to preview LwLauncher as a live wallpaper, where the user can then set
        // it.
        addEntry("Set wallpaper") {
            val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName(activity, LwLauncher::class.java))
            activity.startActivity(intent)
        }
        parent.addView(container)
    }

    fun container(): RelativeLayout = container

    fun hide() {
        container.visibility = View.GONE
    }

    /** Stops the entries from opening anything; with dropViews, also removes them. */
    fun stop(dropViews: Boolean = false) {
        // Without dropViews the buttons stay visible but do nothing, and the list is kept so that
        // a later stop can still reach them.
        for (entry in entries) entry.setOnClickListener(null)
        if (dropViews) {
            container.removeAllViews()
            entries.clear()
        }
    }

    // One under the other, centred.
    private fun addEntry(label: String, onClick: () -> Unit) {
        // The 0 after CENTER_HORIZONTAL makes DialogMetrics.create add that rule on the parent.
        // Every entry after the first is also placed BELOW the id of the entry before it.
        val anchors = if (entries.isEmpty()) intArrayOf(RelativeLayout.CENTER_HORIZONTAL, 0)
        else intArrayOf(RelativeLayout.CENTER_HORIZONTAL, 0, RelativeLayout.BELOW, entries.last().id)
        // Sizes are design units passed through DialogMetrics.scale. top = 12 is the gap between
        // buttons, and the generated id is what the next entry anchors to.
        entries.add(metrics.create(id = View.generateViewId(), parent = container, width = 300f, height = 50f, top = 12f,
                anchors = anchors, text = label, textSize = 22f, asButton = true, onClick = onClick))
    }

    private fun pickTextColor() {
        // getInstance builds a new object on every call, but every instance reads the same
        // preferences file, so the values are shared.
        val settings = ClockSettings2.getInstance(activity)
        // The reset swatch shows the colour most backgrounds use when none is set.
        ColorPickerDialogContext(activity).showColorPicker("Text color", Color.rgb(9, 74, 74), settings.textColor.value, { color ->
            settings.textColor.value = color
            // The first callback stores the picked colour and marks it as chosen. The second
            // callback, the reset, only clears that mark and leaves textColor as it was.
            settings.textColorModified.value = true
            ClockSettings2.sharedFlag = true
        }, {
            settings.textColorModified.value = false
            ClockSettings2.sharedFlag = true
        })
    }
}
