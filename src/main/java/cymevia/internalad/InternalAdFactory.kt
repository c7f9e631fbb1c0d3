/*
 * Picks a catalog ad and inflates the light or dark layout bound to it, returning null when no ad
 * qualifies or when the inflated root isn't an InternalAdLayout.
 */
package cymevia.internalad

import android.content.Context
import android.view.LayoutInflater
import app.ads.AdCatalog
import app.ads.InternalAdDesc

object InternalAdFactory {
    fun createAdLayout(
        context: Context,
        preferPkg: String,
        light: Boolean = false
    ): InternalAdLayout? {
        // An empty preferred package yields no ad at all, not a fallback pick.
        if (preferPkg.isEmpty()) {
            return null
        }
        val localPackageName = context.packageName

        val adDesc = pickAd(context, preferPkg, localPackageName) ?: return null
        val layout = LayoutInflater.from(context)
            .inflate(
                if (light)
                    R.layout.light_internal_ad_layout
                else
                    R.layout.dark_internal_ad_layout,
                null, false
            ) as? InternalAdLayout ?: return null
        layout.bindAd(adDesc)

        return layout
    }

    // Prefers the requested package among ads for apps that are neither installed nor this app.
    private fun pickAd(context: Context, preferPkg: String, localPackageName: String): InternalAdDesc? {
        val allAds = AdCatalog.ads
        val pm = context.packageManager
        val notInstalledAds = allAds.filter { !pm.isAppInstalled(it.packageName) }
        val notLocalAds = notInstalledAds.filter { it.packageName != localPackageName }
        val preferredAds = notLocalAds.filter { it.packageName == preferPkg }

        // Example: for catalog A, B, C with A installed and preferPkg B, B is returned; with no
        // match the first remaining entry is used, and null if none remain.
        return if (preferredAds.isNotEmpty()) preferredAds[0] else notLocalAds.getOrNull(0)
    }
}
