/*
 * Loads full-screen interstitial ads from either the AdMob or the Facebook Audience Network SDK,
 * keyed by ad unit id, and shows them on demand. loadByOrder walks a priority list of unit ids one
 * at a time. It moves to the next id only when the current one fails, and it stops at the first
 * success. Two maps are shared by all methods: readyStates holds an observable LoadState per unit
 * id, and loadedAds holds the loaded SDK object that showAd later displays. A unit goes from
 * preparing to loaded or failed when its load finishes, and to used once shown; destroyAd clears
 * both entries for a loaded unit.
 */
package cymevia.onevpn.ads

import android.app.Activity
import android.util.Log
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import cymevia.onevpn.config.DailyAdGate
import cymevia.onevpn.launch.StateHolder
import com.google.android.gms.ads.InterstitialAd as AdMobInterstitialAd

object InterstitialAdLoader {
    private const val TAG = "InterstitialAdLoader2"
    /**
     * Holds one holder per unit id, and callers keep seeing later state changes through the holder
     * they got. destroyAd removes the entry, and the next access then creates a fresh holder.
     */
    private val readyStates: MutableMap<String, StateHolder<LoadState>?> = mutableMapOf()
    /**
     * Holds either an AdMob or a Facebook interstitial, so readers cast to the type they need.
     */
    private val loadedAds: MutableMap<String, Any?> = mutableMapOf()
    /**
     * Creates a preparing holder only when the id has none, so repeated calls return the same
     * instance.
     */
    private fun createReadyState(id: String): StateHolder<LoadState>? {
        if (!readyStates.containsKey(id)) {
            readyStates[id] = StateHolder(LoadState.preparing)
        }
        val variable = readyStates[id]
        Log.d(TAG, "AdReadyMap create unitId: $id variable: $variable")
        return variable
    }

    fun getReadyState(unitId: String): StateHolder<LoadState>? {
        if (!readyStates.containsKey(unitId)) {
            createReadyState(unitId)
        }
        val variable: StateHolder<LoadState>? = readyStates.get(unitId)
        Log.d(TAG, "AdReadyMap get unitId: $unitId variable: $variable")
        return variable
    }

    /**
     * Goes through getReadyState, so setting a state for an unknown id first creates a preparing
     * holder and then overwrites it.
     */
    private fun setReadyState(id: String, ready: LoadState) {
        val stateHolder: StateHolder<LoadState>? = getReadyState(id)
        Log.d(TAG, "AdReadyMap set unitId: $id variable: $stateHolder val: $ready")
        if (stateHolder != null) {
            stateHolder.value = ready
        }
    }

    fun destroyAds(unitIds: List<String>) {
        for (id in unitIds) {
            destroyAd(id)
        }
    }

    /**
     * Does nothing unless an ad object is stored for the id. Only a Facebook ad gets an explicit
     * destroy, but both map entries are removed for either SDK.
     */
    fun destroyAd(unitId: String) {
        val ad = loadedAds[unitId]
        if (ad != null) {
            val fbAd = ad as? InterstitialAd
            fbAd?.destroy()
            loadedAds.remove(unitId)
            readyStates.remove(unitId)
        }
    }

    fun loadByOrder(context: Activity, unitIds: List<String>) {
        // Nothing loads when the grid flag is off or a reward was earned within the last day.
        if (!AdUnitIds.GRID_ENABLED) return
        if (DailyAdGate.isRecentlyShown()) return
        Log.d(TAG, "loadByOrder unitIds size = ${unitIds.size} $unitIds")
        if (unitIds.isEmpty()) return
        val id = unitIds[0]
        Log.d(TAG, "loadByOrder id = $id")
        val readyState = getReadyState(id)
        if (readyState != null) {
            val get = readyState.value
            if (get != null) {
                Log.d(TAG, "loadByOrder id = $id ready = $get")
                // Only the loaded state skips the request and ends the chain without trying later
                // ids; a preparing, failed or used unit is requested again.
                if (get == LoadState.loaded) return
            }
        }
        // Example: for ["ca-1", "fb-1"], ca-1 goes to AdMob. If it fails, the callback recurses
        // with ["fb-1"], and if that also fails the next call gets an empty list and returns.
        val newIds = unitIds.subList(1, unitIds.size)
        // Ids containing "ca" go to AdMob and all others to Facebook. Recursion happens only in
        // the failure callback, so a success ends the chain.
        if (id.contains("ca")) {
            loadAdMobAd(context, id) {
                Log.d(TAG, "loadAdMobAd cb result: $it")
                if (it == LoadState.failed) {
                    loadByOrder(context, newIds)
                }
            }
        } else {
            loadFacebookAd(context, id) {
                Log.d(TAG, "loadFBAd cb result: $it")
                if (it == LoadState.failed) {
                    loadByOrder(context, newIds)
                }
            }
        }
    }

    private fun loadFacebookAd(context: Activity, unitId: String, cb: ((LoadState) -> Unit)?) {
        val interstitialAd = InterstitialAd(context, unitId)
        val config = interstitialAd.buildLoadAdConfig()
            .withAdListener(object : InterstitialAdListener {
                override fun onAdLoaded(ad: Ad) {
                    Log.i(TAG, "facebook load for interad loaded and going to show")
                    setReadyState(unitId, LoadState.loaded)
                    // The ad is stored only on success, so showAd finds nothing for a failed unit.
                    loadedAds[unitId] = interstitialAd
                    cb?.invoke(LoadState.loaded)
                }

                override fun onAdClicked(ad: Ad?) {
                }

                override fun onLoggingImpression(ad: Ad?) {
                }

                override fun onError(ad: Ad, adError: AdError) {
                    Log.e(TAG, "facebook interad load error")
                    setReadyState(unitId, LoadState.failed)
                    cb?.invoke(LoadState.failed)
                }

                override fun onInterstitialDisplayed(ad: Ad?) {

                }

                override fun onInterstitialDismissed(ad: Ad?) {
                }
            })
            .build()
        interstitialAd.loadAd(config)
    }

    fun showAd(unitId: String) {
        val ad = loadedAds.get(unitId)
        if (ad != null) {
            // Only the cast matching the stored object's SDK succeeds, so only that SDK's show
            // runs. Marking the unit used afterwards lets loadByOrder request it again.
            val ac = ad as? AdMobInterstitialAd
            val fbAd = ad as? InterstitialAd
            ac?.show()
            fbAd?.show()
            setReadyState(unitId, LoadState.used)
        }
    }

    private fun loadAdMobAd(context: Activity, unitId: String, cb: ((LoadState) -> Unit)?) {
        // Mutes ad audio for the whole app before every AdMob load.
        MobileAds.setAppMuted(true)
        val ac = AdMobInterstitialAd(context)
        val mAdmobListener = object : AdListener() {
            override fun onAdLoaded() {
                Log.i("InterstitialAdHelper", "admob load for interad loaded and going to show")
                setReadyState(unitId, LoadState.loaded)
                loadedAds[unitId] = ac
                cb?.invoke(LoadState.loaded)
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                Log.e(TAG, "admob interad load error")
                setReadyState(unitId, LoadState.failed)
                cb?.invoke(LoadState.failed)
            }
        }

        // The listener is attached before loadAd so the load result reaches setReadyState and the
        // callback.
        ac.setAdListener(mAdmobListener)
        ac.setAdUnitId(unitId)
        Log.i("InterstitialAdHelper", "loadAdMobAd for interad")
        val adRequest = AdRequest.Builder().build()
        ac.loadAd(adRequest)
    }
}
