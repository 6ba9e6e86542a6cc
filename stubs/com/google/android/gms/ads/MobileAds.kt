// Stand-in for the ad service (com.google.android.gms.ads), which no open registry serves. It
// holds just the members the app calls and serves no ad: a banner stays empty and an interstitial
// never loads, so every caller goes on as it does when the network has no ad to give.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

object MobileAds {
    fun initialize(context: Context, applicationCode: String) {
    }
}

class AdSize private constructor(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val BANNER = AdSize(320, 50)
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }

    companion object {
        const val ERROR_CODE_NO_FILL = 3
    }
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onAdClosed() {}
}

// Every request fails with "no fill", on the main thread, as the service reports it.
private fun noFill(listener: AdListener?) {
    Handler(Looper.getMainLooper()).post { listener?.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL) }
}

class AdView(context: Context) : FrameLayout(context) {
    var adSize: AdSize? = null
    var adUnitId: String? = null
    var adListener: AdListener? = null

    fun loadAd(request: AdRequest) = noFill(adListener)
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    val isLoaded: Boolean get() = false

    fun loadAd(request: AdRequest) = noFill(adListener)

    fun show() {
    }
}
