package zenvedor.digitalclocklivewallpaper

import android.app.Activity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd

/**
 * Shows the interstitial already loaded; onDone runs once it is closed, or at once when there is none.
 */
class InterstitialShower(private val activity: Activity) {

    fun show(onDone: () -> Unit) {
        val ad = loaded
        loaded = null
        if (ad == null || !ad.isLoaded) {
            onDone()
            return
        }
        ad.adListener = object : AdListener() {
            override fun onAdClosed() {
                onDone()
            }
        }
        ad.show()
    }

    companion object {
        // The interstitial InterstitialLoader loaded, until it is shown.
        var loaded: InterstitialAd? = null
    }
}
