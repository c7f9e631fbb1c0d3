package cymevia.onevpn.ads

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

/**
 * One native ad of the waterfall: its network ("fb" or "admob"), its format and its load state,
 * with the network's ad once it has loaded.
 */
class NativeAd(val network: String, val type: AdType) {
    var state = LoadState.preparing
    internal var fbAd: com.facebook.ads.NativeAd? = null
    internal var admobAd: UnifiedNativeAd? = null
    private var root: View? = null

    /**
     * Fills the views that NativeAdViewBinder found and adds their root to the container.
     */
    fun bind(container: ViewGroup, views: Map<String?, View?>) {
        (views["headline"] as? TextView)?.text = fbAd?.adHeadline ?: admobAd?.headline
        (views["body"] as? TextView)?.text = fbAd?.adBodyText ?: admobAd?.body
        (views["cta"] as? TextView)?.text = fbAd?.adCallToAction ?: admobAd?.callToAction
        (views["root"] as? UnifiedNativeAdView)?.setNativeAd(admobAd)
        root = views["root"]?.also { container.addView(it) }
    }

    /**
     * Takes the bound views out of their container and releases the network's ad.
     */
    fun unbind(container: ViewGroup?) {
        root?.let { (it.parent as? ViewGroup ?: container)?.removeView(it) }
        root = null
        fbAd?.destroy()
        admobAd?.destroy()
    }
}
