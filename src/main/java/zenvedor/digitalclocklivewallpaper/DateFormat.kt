/*
 * Lets the user build a three-part date pattern. Three spinners share one list of nine labels, and
 * each chosen position picks a piece of the current date that formatValue renders. onCreate builds
 * the whole view tree in code through buildLayout, seeding each spinner and the preview text from
 * the firstIndex, secondIndex and thirdIndex settings; the shared listener then keeps
 * selectedPositions and the preview in step as choices change. Set writes selectedPositions back
 * to those settings and Reset writes the fixed trio 0, 2, 3; both raise ClockSettings2.sharedFlag
 * and close the activity. Every size goes through scaleDp, which reads the screen size, so
 * buildLayout must record screenHeight and screenWidth before anything is sized.
 */
package zenvedor.digitalclocklivewallpaper

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import com.bumptech.glide.Glide
import java.text.DecimalFormat
import java.util.Calendar
import java.util.GregorianCalendar

/**
 * A stored position indexes itemLabels and is also the value formatValue switches on: 0 to 7 pick
 * a date part, and 8 (" Nothing") renders an empty string.
 */
class DateFormat : Activity() {

    private lateinit var spinner1: Spinner
    private lateinit var spinner2: Spinner
    private lateinit var spinner3: Spinner
    private lateinit var settings: ClockSettings2

    /**
     * Set at the start of buildLayout and read by every scaleDp call; until then both are 0.
     */
    private var screenHeight = 0f

    private var screenWidth = 0f

    /**
     * Generated view ids of the three spinners, filled in buildLayout before the listener is
     * attached, so the shared listener can tell which spinner fired.
     */
    private val spinnerIds = IntArray(3)

    /**
     * The order here must match the cases in formatValue, since the spinner position is passed
     * straight to it as the part code.
     */
    private val itemLabels = arrayOf(
        " Day",
        " Day abbreviated",
        " DD",
        " Month",
        " Month abbreviated",
        " MM",
        " YYYY",
        " YY",
        " Nothing"
    )

    /**
     * Working copy of the three choices. Only the Set button copies it into settings, so leaving
     * through the header's close action discards any changes.
     */
    private val selectedPositions = IntArray(3)

    private lateinit var resultDate: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dateformat)
        // Fetched before buildLayout because buildLayout reads the three stored indexes to seed
        // the spinners and the preview.
        settings = ClockSettings2.getInstance(applicationContext)
        buildLayout()
        // Filled after buildLayout has already read the same values from settings. The listener
        // overwrites these slots whenever a spinner reports a selection.
        selectedPositions[0] = settings.firstIndex.value
        selectedPositions[1] = settings.secondIndex.value
        selectedPositions[2] = settings.thirdIndex.value
    }

    private fun buildLayout() {
        screenHeight = resources.displayMetrics.heightPixels.toFloat()
        screenWidth = resources.displayMetrics.widthPixels.toFloat()
        // Landscape is true when the screen is at least as wide as it is tall. The layout width
        // check below uses a strict comparison instead, so a square screen gets the landscape
        // spinner width but the portrait panel width.
        val landscape = screenWidth >= screenHeight

        val bigLayout = findViewById<RelativeLayout>(R.id.dateFormat)
        // In portrait each spinner gets 30.5% of the panel width, e.g. width 1080 gives 972 and
        // then 296 px, leaving room for the two 10-unit gaps between the three spinners.
        val spinnerWidth = if (landscape) {
            scaleDp(120f).toInt()
        } else {
            ((screenWidth * 0.9f).toInt() * 0.305f).toInt()
        }

        val layoutParams: ViewGroup.LayoutParams = bigLayout.layoutParams

        // The panel height is fixed at 350 scaled units; its width is 600 scaled units in
        // landscape or 90% of the screen width otherwise.
        layoutParams.height = scaleDp(350f).toInt()
        layoutParams.width = if (screenWidth > screenHeight) {
            scaleDp(600f).toInt()
        } else {
            (screenWidth * 0.9f).toInt()
        }

        bigLayout.layoutParams = layoutParams

        // The header's close action only calls finish(), so nothing is written to settings on that
        // path.
        val header = HeaderBuilder(this).buildHeader(bigLayout, "Choose date format", { finish() })

        val viewshow = RelativeLayout(this)
        // Keeps this block under the header.
        val layoutParams2 = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        // Also places the spinner row, preview and buttons under the header, because they are all
        // children of viewshow.
        layoutParams2.addRule(RelativeLayout.BELOW, header.id)
        viewshow.layoutParams = layoutParams2
        viewshow.id = View.generateViewId()
        bigLayout.addView(viewshow)

        val mainLayout = LinearLayout(this)
        val params3 = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)

        params3.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        params3.addRule(RelativeLayout.CENTER_HORIZONTAL)
        // The 50-unit top margin pushes the spinner row down inside viewshow; the preview and
        // buttons stack below it through BELOW rules.
        params3.topMargin = scaleDp(50f).toInt()
        mainLayout.layoutParams = params3
        mainLayout.gravity = Gravity.CENTER
        mainLayout.id = View.generateViewId()

        // Each spinner sits in its own RelativeLayout so an arrow image can be overlaid on the
        // spinner's bottom-end corner; the container and the spinner have the same size.
        val spinnerContainer1 = RelativeLayout(this)
        val spinner1Params = LinearLayout.LayoutParams(spinnerWidth, scaleDp(40f).toInt())
        spinnerContainer1.layoutParams = spinner1Params
        spinnerContainer1.id = View.generateViewId()
        spinner1 = Spinner(this)
        val spinner1LayoutParams = RelativeLayout.LayoutParams(spinnerWidth, scaleDp(40f).toInt())
        spinner1.layoutParams = spinner1LayoutParams
        spinner1.id = View.generateViewId()
        spinnerIds[0] = spinner1.id
        spinner1.setBackgroundResource(R.drawable.buttons_back)
        spinnerContainer1.addView(spinner1)

        // The arrow is pinned to the bottom end with small margins and is added after the spinner,
        // so it draws on top of it.
        val arrow1 = ImageView(this)
        val arrow1Params = RelativeLayout.LayoutParams(scaleDp(37.5f).toInt(), scaleDp(25f).toInt())
        arrow1Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        arrow1Params.addRule(RelativeLayout.ALIGN_PARENT_END)
        arrow1Params.marginEnd = scaleDp(7f).toInt()
        arrow1Params.bottomMargin = scaleDp(6.5f).toInt()
        arrow1.layoutParams = arrow1Params

        spinnerContainer1.addView(arrow1)

        Glide.with(this)
            .load("file:///android_asset/drawables/shigjetka.png")
            .into(arrow1)

        mainLayout.addView(spinnerContainer1)

        val spinnerContainer2 = RelativeLayout(this)
        val spinner2Params = LinearLayout.LayoutParams(spinnerWidth, scaleDp(40f).toInt())
        // Only the second and third containers get a start margin, which spaces the three spinners
        // apart in the row.
        spinner2Params.marginStart = scaleDp(10f).toInt()
        spinnerContainer2.layoutParams = spinner2Params
        spinnerContainer2.id = View.generateViewId()
        spinner2 = Spinner(this)
        val spinner2LayoutParams = RelativeLayout.LayoutParams(spinnerWidth, scaleDp(40f).toInt())
        spinner2.layoutParams = spinner2LayoutParams
        spinner2.id = View.generateViewId()
        spinnerIds[1] = spinner2.id
        spinner2.setBackgroundResource(R.drawable.buttons_back)
        spinnerContainer2.addView(spinner2)

        val arrow2 = ImageView(this)
        val arrow2Params = RelativeLayout.LayoutParams(scaleDp(37.5f).toInt(), scaleDp(25f).toInt())
        arrow2Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        arrow2Params.addRule(RelativeLayout.ALIGN_PARENT_END)
        arrow2Params.marginEnd = scaleDp(7f).toInt()
        arrow2Params.bottomMargin = scaleDp(6.5f).toInt()
        arrow2.layoutParams = arrow2Params

        spinnerContainer2.addView(arrow2)

        Glide.with(this)
            .load("file:///android_asset/drawables/shigjetka.png")
            .into(arrow2)

        mainLayout.addView(spinnerContainer2)

        val spinnerContainer3 = RelativeLayout(this)
        val spinner3Params = LinearLayout.LayoutParams(spinnerWidth, scaleDp(40f).toInt())
        spinner3Params.marginStart = scaleDp(10f).toInt()
        spinnerContainer3.layoutParams = spinner3Params
        spinnerContainer3.id = View.generateViewId()
        spinner3 = Spinner(this)
        val spinner3LayoutParams = RelativeLayout.LayoutParams(spinnerWidth, scaleDp(40f).toInt())
        spinner3.layoutParams = spinner3LayoutParams
        spinner3.id = View.generateViewId()
        spinnerIds[2] = spinner3.id
        spinner3.setBackgroundResource(R.drawable.buttons_back)
        spinnerContainer3.addView(spinner3)

        val arrow3 = ImageView(this)
        val arrow3Params = RelativeLayout.LayoutParams(scaleDp(37.5f).toInt(), scaleDp(25f).toInt())
        arrow3Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        arrow3Params.addRule(RelativeLayout.ALIGN_PARENT_END)
        arrow3Params.marginEnd = scaleDp(7f).toInt()
        arrow3Params.bottomMargin = scaleDp(6.5f).toInt()
        arrow3.layoutParams = arrow3Params

        spinnerContainer3.addView(arrow3)

        Glide.with(this)
            .load("file:///android_asset/drawables/shigjetka.png")
            .into(arrow3)

        mainLayout.addView(spinnerContainer3)
        viewshow.addView(mainLayout)

        // One adapter serves all three spinners, so every spinner offers the same nine labels in
        // the same order.
        val adapter = ArrayAdapter<String>(this, R.layout.spinner_dropdown_item, itemLabels)
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_layout)

        spinner1.adapter = adapter
        // The selection is applied before the listener is attached below.
        spinner1.setSelection(settings.firstIndex.value)

        spinner2.adapter = adapter
        spinner2.setSelection(settings.secondIndex.value)

        spinner3.adapter = adapter
        spinner3.setSelection(settings.thirdIndex.value)

        spinner1.onItemSelectedListener = spinnerSelectionListener
        spinner2.onItemSelectedListener = spinnerSelectionListener
        spinner3.onItemSelectedListener = spinnerSelectionListener

        resultDate = TextView(this)
        val params4 = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        params4.topMargin = scaleDp(50f).toInt()
        params4.addRule(RelativeLayout.BELOW, mainLayout.id)
        params4.addRule(RelativeLayout.CENTER_HORIZONTAL)
        resultDate.layoutParams = params4

        resultDate.id = View.generateViewId()
        // The preview joins the three rendered parts with single spaces; with the default trio 0,
        // 2, 3 it reads as full weekday name, day of month, full month name. A " Nothing" choice
        // adds an empty part between its spaces.
        styleText(
            resultDate,
            scaleDp(25f),
            Color.parseColor("#7d7d7d"),
            formatValue(settings.firstIndex.value) + " " + formatValue(
                settings.secondIndex.value
            ) + " " + formatValue(settings.thirdIndex.value),
            Gravity.CENTER
        )
        viewshow.addView(resultDate)

        // An invisible 1-by-1 view centred at the top of viewshow acts as an anchor: Set is placed
        // at its end and Reset at its start, so the two buttons sit on either side of the centre
        // line.
        val view = TextView(this)
        val params5 = RelativeLayout.LayoutParams(scaleDp(1f).toInt(), scaleDp(1f).toInt())
        params5.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        params5.addRule(RelativeLayout.CENTER_HORIZONTAL)
        view.layoutParams = params5
        view.id = View.generateViewId()
        viewshow.addView(view)

        val setButton = Button(this)
        // Landscape uses larger buttons (200 by 50 units) than portrait (137 by 35); both buttons
        // share these sizes.
        val buttonWidth = scaleDp(if (landscape) 200f else 137f).toInt()
        val buttonHeight = scaleDp(if (landscape) 50f else 35f).toInt()
        val setParams = RelativeLayout.LayoutParams(buttonWidth, buttonHeight)
        setParams.addRule(RelativeLayout.END_OF, view.id)
        setParams.addRule(RelativeLayout.BELOW, resultDate.id)
        setParams.topMargin = scaleDp(50f).toInt()
        setParams.bottomMargin = scaleDp(if (landscape) 35f else 20f).toInt()
        setParams.marginStart = scaleDp(if (landscape) 13f else 8f).toInt()
        setButton.layoutParams = setParams
        val buttonTextSize = scaleDp(if (landscape) 25f else 18f)
        styleText(
            setButton,
            buttonTextSize,
            Color.parseColor("#117b96"),
            "Set",
            Gravity.CENTER
        )
        setButton.setBackgroundResource(R.drawable.buttons_back)
        setButton.setPadding(0, 0, 0, 0)
        setButton.id = View.generateViewId()
        viewshow.addView(setButton)

        val resetButton = Button(this)
        val resetParams = RelativeLayout.LayoutParams(buttonWidth, buttonHeight)
        resetParams.addRule(RelativeLayout.START_OF, view.id)
        resetParams.addRule(RelativeLayout.BELOW, resultDate.id)
        resetParams.topMargin = scaleDp(50f).toInt()
        resetParams.bottomMargin = scaleDp(if (landscape) 35f else 20f).toInt()
        resetParams.marginEnd = scaleDp(if (landscape) 13f else 8f).toInt()
        styleText(
            resetButton,
            if (landscape) scaleDp(25f) else scaleDp(18f),
            Color.parseColor("#117b96"),
            "Reset",
            Gravity.CENTER
        )
        resetButton.layoutParams = resetParams
        resetButton.setBackgroundResource(R.drawable.buttons_back)
        resetButton.setPadding(0, 0, 0, 0)
        resetButton.id = View.generateViewId()
        viewshow.addView(resetButton)

        // Copies the working selections into settings and raises the shared flag before closing.
        setButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                settings.firstIndex.value = selectedPositions[0]
                settings.secondIndex.value = selectedPositions[1]
                settings.thirdIndex.value = selectedPositions[2]
                ClockSettings2.sharedFlag = true
                finish()
            }
        })

        // Restores the default trio 0, 2, 3 in both settings and the spinners, then raises the
        // shared flag and closes.
        resetButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                settings.firstIndex.value = 0
                settings.secondIndex.value = 2
                settings.thirdIndex.value = 3
                spinner1.setSelection(0)
                spinner2.setSelection(2)
                spinner3.setSelection(3)
                ClockSettings2.sharedFlag = true
                finish()
            }
        })

        // View.setForeground exists only from API 23, so older devices get no ripple overlay on
        // the buttons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setButton.foreground = resources.getDrawable(R.drawable.ripple_gray, theme)
            resetButton.foreground = resources.getDrawable(R.drawable.ripple_gray, theme)
        }
    }

    /**
     * Renders one date part for part code i from a fresh GregorianCalendar set to the current
     * moment. Codes 0 and 1 give the weekday, 2 to 5 the day or month, 6 and 7 the year, and any
     * other code gives an empty string.
     */
    private fun formatValue(i: Int): String {
        val gregorianCalendar = GregorianCalendar()
        val decimalFormat = DecimalFormat("00")

        return when (i) {
            0 -> weekdayName(gregorianCalendar[Calendar.DAY_OF_WEEK], false)
            1 -> weekdayName(gregorianCalendar[Calendar.DAY_OF_WEEK], true)
            2 -> gregorianCalendar[Calendar.DAY_OF_MONTH].toString()
            3 -> monthName(gregorianCalendar[Calendar.MONTH], false)
            4 -> monthName(gregorianCalendar[Calendar.MONTH], true)
            // Calendar.MONTH is zero-based, so 1 is added before padding to two digits, e.g. 2
            // becomes 3 and then "03".
            5 -> decimalFormat.format(gregorianCalendar[Calendar.MONTH] + 1)
            6 -> gregorianCalendar[Calendar.YEAR].toString()
            // The two-digit year is the full year minus 2000, printed without zero padding.
            7 -> (gregorianCalendar[Calendar.YEAR] - 2000).toString()
            else -> ""
        }
    }

    /**
     * The size is applied in pixels because the callers already pass values converted by scaleDp.
     */
    fun styleText(text: TextView, f: Float, i: Int, string: String, i2: Int) {
        // Callers pass size f, color i, text string and gravity i2; the typeface is always the
        // normal sans-serif family.
        val create = Typeface.create("sans-serif", Typeface.NORMAL)
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, f)
        text.text = string
        text.setTextColor(i)
        text.gravity = i2
        text.typeface = create
    }

    /**
     * Same styling as styleText without touching the text. It accepts null because the listener's
     * spinner child view may be absent, and then every call is skipped.
     */
    fun styleTextNoString(view: TextView?, f: Float, i: Int, i2: Int) {
        val create = Typeface.create("sans-serif", Typeface.NORMAL)
        view?.setTextSize(TypedValue.COMPLEX_UNIT_PX, f)
        view?.setTextColor(i)
        view?.gravity = i2
        view?.typeface = create
    }

    /**
     * Returns n times 0.001458333 times the screen height, damped on tall screens. For 1080x1920
     * the ratio 1.78 is at most 2.056, so the factor is 2.8 and scaleDp(40) is 112. For 1080x2400
     * the ratio 2.22 adds the multiplier 3.056 - 2.22 = 0.83, giving about 2.92 per unit.
     */
    private fun scaleDp(n: Float): Float {
        return if (screenHeight / screenWidth <= 2.056f) n * 0.001458333f * screenHeight else n * 0.001458333f * screenHeight * (3.056f - screenHeight / screenWidth)
    }

    /**
     * Expects Calendar.DAY_OF_WEEK values, where 1 is Sunday and 7 is Saturday; z selects the
     * short form, and any other input returns the string "null".
     */
    private fun weekdayName(i: Int, z: Boolean): String {
        var str = "null"
        when (i) {
            1 -> {
                str = if (z) "Sun" else "Sunday"
            }

            2 -> {
                str = if (z) "Mon" else "Monday"
            }

            3 -> {
                str = if (z) "Tue" else "Tuesday"
            }

            4 -> {
                str = if (z) "Wed" else "Wednesday"
            }

            5 -> {
                str = if (z) "Thur" else "Thursday"
            }

            6 -> {
                str = if (z) "Fri" else "Friday"
            }

            7 -> {
                str = if (z) "Sat" else "Saturday"
            }
        }
        return str
    }

    /**
     * Expects zero-based Calendar.MONTH values 0 to 11; z selects the short form, and any other
     * input returns the string "null".
     */
    private fun monthName(i: Int, z: Boolean): String {
        var str = "null"
        when (i) {
            0 -> {
                str = if (z) "Jan" else "January"
            }

            1 -> {
                str = if (z) "Feb" else "February"
            }

            2 -> {
                str = if (z) "Mar" else "March"
            }

            3 -> {
                str = if (z) "Apr" else "April"
            }

            4 -> {
                // Both forms use the same spelling here, so z is not read.
                str = "May"
            }

            5 -> {
                str = if (z) "Jun" else "June"
            }

            6 -> {
                str = if (z) "Jul" else "July"
            }

            7 -> {
                str = if (z) "Aug" else "August"
            }

            8 -> {
                str = if (z) "Sep" else "September"
            }

            9 -> {
                str = if (z) "Oct" else "October"
            }

            10 -> {
                str = if (z) "Nov" else "November"
            }

            11 -> {
                str = if (z) "Dec" else "December"
            }
        }
        return str
    }

    /**
     * Initialised when the activity object is constructed, before onCreate runs, so it already
     * exists when buildLayout assigns it to the spinners.
     */
    private val spinnerSelectionListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(adapterView: AdapterView<*>, view: View?, i: Int, j: Long) {
            if (i >= 0) {
                // Child 0 of a Spinner is the view showing the current selection; it is restyled
                // to grey at 18 scaled units with start and vertical-centre gravity.
                val selectedView = adapterView.getChildAt(0) as TextView?
                styleTextNoString(
                    selectedView,
                    scaleDp(18f),
                    Color.parseColor("#7d7d7d"),
                    Gravity.START or Gravity.CENTER_VERTICAL
                )

                // The firing spinner is matched by its generated id. Each branch updates only its
                // own slot, then rebuilds the whole preview from all three slots.
                when (adapterView.id) {
                    spinnerIds[0] -> {
                        selectedPositions[0] = i
                        resultDate.text = formatValue(selectedPositions[0]) + " " +
                                formatValue(selectedPositions[1]) + " " +
                                formatValue(selectedPositions[2])
                        // The flag is raised on every selection change, not only when Set is
                        // pressed.
                        ClockSettings2.sharedFlag = true
                    }

                    spinnerIds[1] -> {
                        selectedPositions[1] = i
                        resultDate.text = formatValue(selectedPositions[0]) + " " +
                                formatValue(selectedPositions[1]) + " " +
                                formatValue(selectedPositions[2])
                        ClockSettings2.sharedFlag = true
                    }

                    spinnerIds[2] -> {
                        selectedPositions[2] = i
                        resultDate.text = formatValue(selectedPositions[0]) + " " +
                                formatValue(selectedPositions[1]) + " " +
                                formatValue(selectedPositions[2])
                        ClockSettings2.sharedFlag = true
                    }
                }
            }
        }

        // Nothing to update when the selection is cleared; selectedPositions keeps its last value.
        override fun onNothingSelected(adapterView: AdapterView<*>) {
        }
    }

    // Deliberately saves no instance state.
    override fun onSaveInstanceState(bundle: Bundle) {}
}
