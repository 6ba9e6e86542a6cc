package zenvedor.digitalclocklivewallpaper

import android.app.Activity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

/**
 * Loads an interstitial and shows it; onDone runs once it is closed, or at once when none loads.
 */
class InterstitialLoader(private val activity: Activity) {

    fun load(onDone: () -> Unit) {
        val ad = InterstitialAd(activity)
        ad.adUnitId = activity.getString(R.string.interstitial_ad_unit_id)
        ad.adListener = object : AdListener() {
            override fun onAdLoaded() {
                InterstitialShower.loaded = ad
                InterstitialShower(activity).show(onDone)
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                onDone()
            }
        }
        ad.loadAd(AdRequest.Builder().build())
    }
}
