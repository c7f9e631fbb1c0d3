/*
 * Loads banner ads from a ranked list of unit ids and caches one loaded view per id for later
 * display. loadByOrder tries the first id through AdMob or Audience Network, chosen by its prefix.
 * The listener records the outcome in loadStates and, on failure, a fallback callback calls
 * loadByOrder with the rest of the list. showAd attaches a cached view to a container, and
 * destroyAd detaches and destroys it and clears its state.
 */
package cymevia.onevpn.ads

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import cymevia.onevpn.config.DailyAdGate
import cymevia.onevpn.launch.StateHolder

object BannerAdLoader {
    /**
     * One state holder per unit id, created lazily as preparing by getState.
     */
    private val loadStates = mutableMapOf<String, StateHolder<LoadState>>()
    /**
     * Holds at most one loaded view per unit id; entries leave only through destroyAd.
     */
    private val bannerViews = mutableMapOf<String, View>()

    private class FacebookBannerListener(
        private val unitId: String,
        private val callback: ((LoadState) -> Unit)?,
        private val view: AdView
    ) :
        AdListener {
        override fun onError(ad: Ad?, adError: AdError?) {
            Log.e("AdBannerLoader2", "fb banner load error")
            setState(unitId, LoadState.failed)
            callback?.invoke(LoadState.failed)
            // The view is destroyed after reporting and never cached, so a later loadByOrder can
            // retry this id.
            view.destroy()
        }

        override fun onAdLoaded(ad: Ad?) {
            Log.e("AdBannerLoader2", "fb banner load ok")
            // A second load for an id that already holds a view is dropped.
            bannerViews[unitId]?.let { view.destroy(); return }
            setState(unitId, LoadState.loaded)
            bannerViews[unitId] = view
            callback?.invoke(LoadState.loaded)
        }

        override fun onAdClicked(ad: Ad?) {
        }

        override fun onLoggingImpression(ad: Ad?) {
        }
    }

    private fun loadFacebookBanner(
        context: Context,
        unitId: String,
        callback: ((LoadState) -> Unit)?
    ) {
        val view = AdView(context, unitId, AdSize.BANNER_HEIGHT_50)
        view.loadAd(
            view
                .buildLoadAdConfig()
                .withAdListener(FacebookBannerListener(unitId, callback, view))
                .build())
    }

    private class AdMobBannerListener(
        private val unitId: String,
        private val callback: ((LoadState) -> Unit)?,
        private val view: com.google.android.gms.ads.AdView
    ) : com.google.android.gms.ads.AdListener() {
        override fun onAdLoaded() {
            Log.e("AdBannerLoader2", "admob banner load ok")
            // Same guard as the other listener: a second loaded view for an already cached id is
            // destroyed without changing state or calling back.
            bannerViews[unitId]?.let { view.destroy(); return }
            setState(unitId, LoadState.loaded)
            bannerViews[unitId] = view
            callback?.invoke(LoadState.loaded)
        }

        /**
         * The error code is ignored; every failure is handled alike.
         */
        override fun onAdFailedToLoad(code: Int) {
            Log.e("AdBannerLoader2", "admob banner load error")
            setState(unitId, LoadState.failed)
            callback?.invoke(LoadState.failed)
            view.destroy()
        }
    }

    /**
     * Bound as the load callback; only failure moves on to the next id, and success ends the
     * chain.
     */
    private class AdMobFallbackCallback(private val context: Context, private val list: List<String>) {
        fun onAdResult(result: LoadState) {
            Log.d("AdBannerLoader2", "loadAdMobAd cb result: $result")
            if (result == LoadState.failed) {
                loadByOrder(context, list)
            }
        }
    }

    private fun loadAdMob(
        context: Context,
        unitId: String,
        callback: ((LoadState) -> Unit)?
    ) {
        val view = com.google.android.gms.ads.AdView(context)
        view.setAdUnitId(unitId)
        view.setAdSize(com.google.android.gms.ads.AdSize.BANNER)
        view.setAdListener(AdMobBannerListener(unitId, callback, view))
        val request = com.google.android.gms.ads.AdRequest.Builder().build()
        view.loadAd(request)
    }

    private class FacebookFallbackCallback(private val context: Context, private val list: List<String>) {
        fun onAdResult(result: LoadState) {
            Log.d("AdBannerLoader2", "loadFBAd cb result: $result")
            if (result == LoadState.failed) {
                loadByOrder(context, list)
            }
        }
    }

    // Loads the first unit id; on failure falls back to the remaining ids in order.
    fun loadByOrder(context: Context, unitIds: List<String>) {
        // Returns before any work when banners are disabled or DailyAdGate reports a recent
        // showing, so no state is created.
        if (!AdUnitIds.GRID_ENABLED) {
            return
        }
        if (DailyAdGate.isRecentlyShown()) {
            return
        }
        Log.d("AdBannerLoader2", "loadByOrder unitIds size = ${unitIds.size} $unitIds")
        if (unitIds.isEmpty()) {
            return
        }
        val id = unitIds[0]
        Log.d("AdBannerLoader2", "loadByOrder id = $id")
        // An id already loaded stops the chain, while preparing or failed ids are requested again;
        // getState creates a preparing entry for a new id as a side effect.
        getState(id)?.value?.let { ready ->
            Log.d("AdBannerLoader2", "loadByOrder id = $id ready = $ready")
            if (ready == LoadState.loaded) {
                return
            }
        }

        // Example: [a, b, c] loads a with the fallback list [b, c]; if a fails, loadByOrder([b,
        // c]) loads b, and once the list is empty the chain stops.
        val list = unitIds.subList(1, unitIds.size)
        // AdMob unit ids start with "ca", everything else is a Facebook placement
        if (id.startsWith("ca")) {
            loadAdMob(context, id, AdMobFallbackCallback(context, list)::onAdResult)
        } else {
            loadFacebookBanner(context, id, FacebookFallbackCallback(context, list)::onAdResult)
        }
    }

    /**
     * Always returns a non-null holder despite the nullable type, since it inserts one when it is
     * missing.
     */
    private fun getOrCreateState(unitId: String): StateHolder<LoadState>? {
        if (!loadStates.containsKey(unitId)) {
            loadStates[unitId] = StateHolder(LoadState.preparing)
        }
        val variable = loadStates[unitId]
        Log.d("AdBannerLoader2", "AdReadyMap create unitId: $unitId variable: $variable")
        return variable
    }

    fun showAd(unitId: String, container: ViewGroup) {
        // Does nothing when no view is cached for the id; the view is added as is, so it must not
        // already have a parent.
        val view = bannerViews[unitId]
        view?.let {
            container.addView(it)
        }
    }

    fun destroyAd(unitId: String) {
        // Removing the state as well as the view lets a following loadByOrder request the id anew
        // instead of returning early.
        val view = bannerViews[unitId]
        view?.let {
            (it.parent as? ViewGroup)?.let { parent ->
                try {
                    parent.removeView(it)
                } catch (e: Throwable) {
                }
            }
            (it as? com.google.android.gms.ads.AdView)?.destroy()
            (it as? AdView)?.destroy()
            bannerViews.remove(unitId)
            loadStates.remove(unitId)
        }
    }

    fun getState(unitId: String): StateHolder<LoadState>? {
        // Creates a preparing holder on first access, so in practice this never returns null.
        if (!loadStates.contains(unitId)) getOrCreateState(unitId)
        val variable = loadStates[unitId]
        Log.d("AdBannerLoader2", "AdReadyMap get unitId: $unitId variable: $variable")
        return variable
    }

    private fun setState(unitId: String, ready: LoadState) {
        val variable = getState(unitId)
        Log.d(
            "AdBannerLoader2",
            "AdReadyMap set unitId: $unitId variable: $variable val: $ready"
        )
        // The holder is created lazily, so setState also works for ids that were never queried.
        variable?.value = ready
    }

    fun preloadAll(unitIds: List<String>) {
        // Tears down each listed id's view and state; it starts no loads itself.
        unitIds.forEach {
            destroyAd(it)
        }
    }
}
