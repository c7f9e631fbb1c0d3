/*
 * Turns a list of ad entries into a cold Observable that tries them one at a time. load runs a
 * nested next() that hands each entry to loadEntry. loadEntry builds a NativeAd, asks the Facebook
 * or AdMob SDK for it, and reports back through a callback that moves the chain on. Work begins
 * only on subscription, and each subscriber runs its own pass from the first entry.
 */
package cymevia.onevpn.ads

import android.content.Context
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.google.android.gms.ads.AdRequest
import io.reactivex.Observable

/**
 * Loads native ads from network|format|id entries as a waterfall: each entry in order, emitting
 * each result; the first loaded ad ends the stream, and when every entry failed it ends in an error.
 */
object AdLoader {
    fun load(context: Context, entries: List<String>): Observable<NativeAd> = Observable.create { emitter ->
        fun next(index: Int) {
            if (emitter.isDisposed) return
            // An empty entries list lands here at once, so the stream errs without emitting any
            // value.
            if (index >= entries.size) {
                emitter.tryOnError(Error("No native ad loaded from $entries"))
                return
            }
            loadEntry(context, entries[index]) { ad ->
                if (emitter.isDisposed) return@loadEntry
                emitter.onNext(ad)
                // Failed ads are emitted too. A first entry that fails and a second that loads
                // give [failed, loaded] and then completion.
                if (ad.state == LoadState.loaded) emitter.onComplete() else next(index + 1)
            }
        }
        next(0)
    }

    private fun loadEntry(context: Context, entry: String, done: (NativeAd) -> Unit) {
        val fields = entry.split("|")
        // "fb|nativebanner|f1" gives NATIVE_BANNER and id "f1". An unknown format or a missing id
        // reports failed without calling either SDK.
        val type = AdType.values().firstOrNull { it.format == fields.getOrNull(1) }
        val id = fields.getOrNull(2)
        if (type == null || id == null) {
            done(NativeAd(fields[0], AdType.NATIVE).apply { state = LoadState.failed })
            return
        }
        val ad = NativeAd(fields[0], type)
        // The state is set before calling back, because load reads it to decide whether to stop or
        // try the next entry.
        val finish = { state: LoadState -> ad.state = state; done(ad) }
        when (ad.network) {
            "fb" -> {
                val fbAd = com.facebook.ads.NativeAd(context, id)
                fbAd.loadAd(fbAd.buildLoadAdConfig().withAdListener(object : AdListener {
                    override fun onError(a: Ad?, error: AdError?) = finish(LoadState.failed)
                    override fun onAdLoaded(a: Ad?) {
                        ad.fbAd = fbAd
                        finish(LoadState.loaded)
                    }
                    override fun onAdClicked(a: Ad?) {}
                    override fun onLoggingImpression(a: Ad?) {}
                }).build())
            }
            "admob" -> com.google.android.gms.ads.AdLoader.Builder(context, id)
                .forUnifiedNativeAd { admobAd ->
                    ad.admobAd = admobAd
                    finish(LoadState.loaded)
                }
                .withAdListener(object : com.google.android.gms.ads.AdListener() {
                    override fun onAdFailedToLoad(errorCode: Int) = finish(LoadState.failed)
                })
                .build().loadAd(AdRequest.Builder().build())
            else -> finish(LoadState.failed)
        }
    }
}
