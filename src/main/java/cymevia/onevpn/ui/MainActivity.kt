package cymevia.onevpn.ui

import android.util.Log
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import app.vpn.VpnHelper
import app.vpn.VpnState
import com.afollestad.materialdialogs.MaterialDialog
import de.blinkt.openvpn.api.IOpenVPNAPIService
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import kotlin.jvm.internal.Ref
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import cymevia.onevpn.R
import cymevia.onevpn.ads.AdReadyState
import cymevia.onevpn.ads.AdResult
import cymevia.onevpn.ads.InterstitialAdLoader
import cymevia.onevpn.ads.LoadState
import cymevia.onevpn.config.AppPrefs
import cymevia.onevpn.config.RemoteConfigHelper
import cymevia.onevpn.widgets.MainButtonOverlay

class MainActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "MainActivityTAG"
    }

    private var mainButtonOverlay: MainButtonOverlay? = null

    /**
     * The service argument is unused; state comes from VpnHelper.
     */
    private val observeVpnState = Function<IOpenVPNAPIService, Observable<VpnState>> {
        VpnHelper.observeState()
    }

    private val ignoreError: (Throwable) -> Unit = {}

    private val acceptAction: () -> Unit = {
        AppPrefs.setAccepted(true)
    }

    private val dismissDialog: (MaterialDialog) -> Unit = {
        it.dismiss()
    }

    // Remembers the current entry in the saved list unless it is empty or already there
    private val saveCurrentEntry = Consumer<Int> {
        val entry = RemoteConfigHelper.getCurrentEntry()
        if (entry.isEmpty()) {
            return@Consumer
        }
        val list = AppPrefs.getSeenEntries().toMutableList()
        // Keeps the saved list free of duplicates; it is written back even when nothing was added.
        if (!list.contains(entry)) {
            list.add(entry)
        }
        AppPrefs.setSeenEntries(list)
    }

    /**
     * An empty entry counts as not new, matching saveCurrentEntry, which never stores an empty
     * one.
     */
    private val isNewEntry = Function<Int, Boolean> {
        val entry = RemoteConfigHelper.getCurrentEntry()
        if (entry.isEmpty()) {
            false
        } else {
            !AppPrefs.getSeenEntries().contains(entry)
        }
    }

    /**
     * Drops every state except loaded, so nothing downstream runs for unready ads.
     */
    private val filterLoadedAd = Predicate<Pair<String, AdReadyState>> {
        Log.d(TAG, "Inter - filter ad ready observable ${it.first} ${it.second}")
        it.second == AdReadyState.loaded
    }

    private val showReceivedAd = Function<Pair<String, AdReadyState>, Pair<String, AdReadyState>> { result ->
        Log.d(TAG, "Inter - received ad")
        InterstitialAdLoader.show(result.first)
        result
    }

    private val showAd = Function<Pair<String, AdReadyState>, Pair<String, AdReadyState>> { result ->
        InterstitialAdLoader.show(result.first)
        result
    }

    private val showAdAndRecordTime = Function<Pair<String, AdReadyState>, Pair<String, AdReadyState>> { result ->
        Log.d(TAG, "Inter - received ad")
        InterstitialAdLoader.show(result.first)
        AppPrefs.setLastAdShownTime(System.currentTimeMillis())
        result
    }

    private val ignoreAdResult: (Pair<String, AdReadyState>) -> Unit = {}

    private val isAdResultLoaded = Predicate<AdResult> {
        it.state == LoadState.loaded
    }

    /**
     * Pairs the state with its placement so the show step knows which ad to display.
     */
    private fun mapAdReadyState(placementId: String) = Function<AdReadyState, Pair<String, AdReadyState>> { result ->
        Log.d(TAG, "Inter - Mapped ad ready observable $result")
        Pair(placementId, result)
    }

    private val logThrowable: (Throwable) -> Unit = {
        Log.e(TAG, "it $it")
    }

    private val logError: (Throwable) -> Unit = {
        Log.e(TAG, "error $it")
    }

    private val logTestError: (Throwable) -> Unit = {
        Log.d(TAG, "test $it")
    }

    private val onVpnServicePrepared = Consumer<IOpenVPNAPIService> {
        Log.d(TAG, "after vpn service prepared")
    }

    private val onConnectRequested = Consumer<String> {
        Log.d(TAG, "going to connect VPN ")
    }

    private val passThrough = Function<String, String> { it }

    /**
     * Emits one Response and never completes; execute() blocks, so this must be subscribed off the
     * main thread. Any failure goes to onError.
     */
    private val requestGoogle = ObservableOnSubscribe<Response> { emitter ->
        try {
            val client = OkHttpClient()
            val builder = Request.Builder()
            builder.url("https://www.google.com")
            emitter.onNext(client.newCall(builder.build()).execute())
        } catch (e: Throwable) {
            emitter.onError(e)
        }
    }

    /**
     * The Int is ignored, and each subscription sends a new request because Observable.create runs
     * requestGoogle per subscriber.
     */
    private val pingGoogle = Function<Int, Observable<Response>> {
        Observable.create(requestGoogle)
    }

    // Stores the time elapsed since startTime into responseTime
    private fun responseTimeConsumer(responseTime: Ref.LongRef, startTime: Ref.LongRef) = Consumer<Response> {
        // Both values are in milliseconds, e.g. start 1000 and now 1350 give 350. The Ref holders
        // let the caller read the result after the lambda runs.
        responseTime.element = System.currentTimeMillis() - startTime.element
    }

    /**
     * Reads the field once so the null check and attachTo see the same overlay; does nothing when
     * it is null.
     */
    private fun attachOverlayRunnable() = Runnable {
        val overlay = mainButtonOverlay
        if (overlay != null) {
            val layout = findViewById<RelativeLayout>(R.id.mainButton)
            overlay.attachTo(layout)
        }
    }
}
