/*
 * Builds an AdView banner that spans the full width and is pinned to the top of a RelativeLayout
 * parent, and starts loading its ad before returning it. The caller adds the returned view, and
 * only a RelativeLayout parent honours the alignment rule.
 */
package zenvedor.digitalclocklivewallpaper

import android.app.Activity
import android.view.View
import android.widget.RelativeLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

/**
 * The ad banner at the top of the screen.
 */
class BannerView(private val activity: Activity) {

    fun createView(): View {
        val banner = AdView(activity)
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        banner.layoutParams = params
        // A generated id lets sibling views in the same RelativeLayout anchor themselves to the
        // banner.
        banner.id = View.generateViewId()
        banner.adSize = AdSize.BANNER
        banner.adUnitId = activity.getString(R.string.banner_ad_unit_id)
        banner.loadAd(AdRequest.Builder().build())
        return banner
    }
}
