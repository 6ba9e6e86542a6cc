/*
 * Sizes the R.id.clockSettings panel from the screen's pixel metrics through scale and adds a
 * header whose callback finishes the activity. It then places a RelativeLayout below that header.
 * DialogMetrics binds that layout and fills it with three toggle rows, which start from show24h,
 * showAmPm and showSeconds in ClockSettings2. The screen fields must be set before scale is
 * called, and bind must run before any addToggle call.
 */
package zenvedor.digitalclocklivewallpaper

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

class ClockSettings : Activity() {

    private var screenHeight: Float = 0f
    private var screenWidth: Float = 0f
    private lateinit var settings: ClockSettings2
    private lateinit var toggles: DialogMetrics

    // --------------------------------------------------------------------
    // Metrics helpers
    private fun scale(size: Float): Float {
        // Sizes grow linearly with screen height. Above a 2.056 aspect ratio the result shrinks by
        // (3.056 - ratio). For example, at 2000x1000 the ratio is 2.0, so scale(230) is about
        // 670.8. At 2200x1000 the ratio is 2.2, so the same size is also multiplied by 0.856.
        val aspectRatio = screenHeight / screenWidth
        return if (aspectRatio <= 2.056f) {
            size * 0.001458333f * screenHeight
        } else {
            size * 0.001458333f * screenHeight * (3.056f - aspectRatio)
        }
    }

    // --------------------------------------------------------------------
    // Activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.clocksettings)

        // Helpers setup
        screenHeight = resources.displayMetrics.heightPixels.toFloat()
        // These are assigned before any scale call, because scale divides height by width.
        screenWidth = resources.displayMetrics.widthPixels.toFloat()

        settings = ClockSettings2.getInstance(applicationContext)
        toggles = DialogMetrics(this)

        // Layout setup
        val main = findViewById(R.id.clockSettings) as RelativeLayout
        val mainParams = main.layoutParams
        mainParams.height = scale(230f).toInt()
        // Landscape screens get a scaled width. Portrait screens take 83% of the screen width, for
        // example 1080 px becomes 896.
        mainParams.width = if (screenWidth > screenHeight) {
            scale(575f).toInt()
        } else {
            (screenWidth * 0.83f).toInt()
        }
        main.layoutParams = mainParams

        val header = HeaderBuilder(this).buildHeader(main, "Clock") {
            finish()
        }

        val scroll = RelativeLayout(this)
        val scrollParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )

        // The BELOW rule keeps the toggle area under the header, and topMargin adds a scaled gap
        // between them.
        scrollParams.addRule(RelativeLayout.BELOW, header.id)
        scrollParams.topMargin = scale(20f).toInt()

        scroll.layoutParams = scrollParams
        scroll.id = View.generateViewId()
        main.addView(scroll)

        // The scroll layout is bound before the toggles are added into it.
        toggles.bind(scroll)
        toggles.addToggle(
            toggles.toggleType,
            scroll,
            toggles.rowPlacement,
            labelText = "  24h format",
            initialValue = settings.show24h,
            listener = { }
        )
        toggles.addToggle(
            toggles.toggleType,
            scroll,
            toggles.rowPlacement,
            labelText = "  Show AM/PM",
            initialValue = settings.showAmPm,
            listener = { }
        )
        toggles.addToggle(
            toggles.toggleType,
            scroll,
            toggles.rowPlacement,
            labelText = "  Show seconds",
            initialValue = settings.showSeconds,
            listener = { }
        )
    }
}
