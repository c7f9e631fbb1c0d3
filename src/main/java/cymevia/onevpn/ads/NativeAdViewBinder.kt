package cymevia.onevpn.ads

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import cymevia.onevpn.R

object NativeAdViewBinder {
    /**
     * Inflates a native-ad layout and returns its views by role: root, headline, body and cta.
     */
    fun bind(context: Context, layoutId: Int, ad: NativeAd): Map<String?, View?> {
        val root = LayoutInflater.from(context).inflate(layoutId, null, false)
        return mapOf(
            "root" to root,
            "headline" to root.findViewById(R.id.ad_headline),
            "body" to root.findViewById(R.id.ad_body),
            "cta" to root.findViewById(R.id.ad_call_to_action)
        )
    }
}
