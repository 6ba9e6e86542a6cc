/*
 * Hosts a FinalLayout and a BannerView inside the R.id.totalLayout RelativeLayout, and rebuilds
 * both in onCreate and on every configuration change. setLayout always runs dispose first, then
 * creates a new FinalLayout, adds a banner and hands two UI-thread callbacks to a DelayedRunner
 * with a 3000 ms delay. Each callback attaches the FinalLayout to rlMother. The back press uses
 * the mode from ClockSettings2 to choose an interstitial path before the activity exits, so
 * settings must be assigned in onCreate before that path can run.
 */
package zenvedor.digitalclocklivewallpaper

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.widget.RelativeLayout
import com.google.android.gms.ads.MobileAds

class Begin : Activity() {

    private var finalLayout : FinalLayout? = null
    private var screenHeight: Float = 0f
    private var screenWidth: Float = 0f
    private var rlMother: RelativeLayout? = null
    private var settings: ClockSettings2? = null

    // --------------------------------------------------------------------
    // Setup helper functions
    // --------------------------------------------------------------------


    private fun dispose() {
        // Stops the FinalLayout and empties its container, then empties rlMother. Both references
        // are then nulled, so a delayed callback that fires after this finds rlMother null and
        // attaches nothing.
        finalLayout?.stop()
        finalLayout?.stop(true)

        finalLayout?.container()?.removeAllViews()
        finalLayout = null

        rlMother?.removeAllViews()
        rlMother = null
    }


    private fun setLayout() {
        // Clearing the old views first keeps repeated calls, one per configuration change, from
        // stacking banners and layouts in the same parent.
        dispose()

        val main = findViewById<RelativeLayout>(R.id.totalLayout)
        rlMother = main
        main?.setBackgroundColor(Color.WHITE)

        if (finalLayout != null) {
            finalLayout?.stop(true)
            finalLayout?.container()?.removeAllViews()
            finalLayout = null
        }

        finalLayout = FinalLayout(this)

        main?.addView(BannerView(this).createView())

        // Both callbacks reach rlMother only through let. The first replaces every child with a
        // fresh banner before it attaches finalLayout. The second attaches finalLayout next to the
        // banner added just above.
        DelayedRunner(this).start(
            main, 3000L,
            { runOnUiThread {
                rlMother?.let {
                    it.removeAllViews()
                    it.addView(BannerView(this@Begin).createView())
                    finalLayout?.attach(it)
                }
            } },
            { runOnUiThread {
                rlMother?.let { finalLayout?.attach(it) }
            } }
        )
    }

    // --------------------------------------------------------------------
    // Override activity functions
    // --------------------------------------------------------------------

    override fun onBackPressed() {
        // Until onCreate assigns settings, the back press falls back to the default behavior.
        val s = settings ?: run {
            super.onBackPressed()
            return
        }

        val mode = s.computeMode()

        // For the first two choices, finalLayout is hidden and leaving is deferred to the ad
        // callback. That callback runs dispose and the default back press on the UI thread.
        when (mode) {
            s.choiceFirst -> {
                finalLayout?.hide()
                InterstitialLoader(this).load {
                    runOnUiThread { dispose(); super.onBackPressed() }
                }
            }

            s.choiceSecond -> {
                finalLayout?.hide()
                InterstitialShower(this).show {
                    runOnUiThread { dispose(); super.onBackPressed() }
                }
            }

            s.choiceThird -> {
                dispose()
                super.onBackPressed()
            }
        }
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        setLayout()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.begin)

        settings = ClockSettings2.getInstance(applicationContext)

        // Ads are initialized before setLayout adds the first BannerView.
        MobileAds.initialize(applicationContext, getString(R.string.ADMOB_APP_ID))

        // Inverts doubleMode's value on every onCreate, so it alternates between creations of this
        // activity.
        val temp = settings!!.doubleMode
        temp.value = !settings!!.doubleMode.value

        screenHeight = resources.displayMetrics.heightPixels.toFloat()
        screenWidth = resources.displayMetrics.widthPixels.toFloat()

        rlMother = findViewById(R.id.totalLayout)
        rlMother?.setBackgroundColor(Color.parseColor("#cccccc"))

        setLayout()
    }


    override fun onDestroy() {
        dispose()

        super.onDestroy()
    }
}
