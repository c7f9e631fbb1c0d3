/*
 * Runs the main VPN screen, which holds a connect button, a region picker with a red-dot marker, a
 * live VPN state label and ad slots. onCreate sets up the splash screen or the launch
 * interstitial, a native ad, the consent dialog and the state stream. A tap on the main button
 * runs connect, an Rx chain that goes from permission to service binding, then profile choice,
 * then connection; a "CONNECTED" state sets the shared connected flag and times one HTTPS request.
 * The VPN permission result comes back through onActivityResult, which must invoke the stored
 * permissionCallback so the connect chain can go on. Every subscription goes into one
 * CompositeDisposable, which onDestroy disposes.
 */
package cymevia.onevpn.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.vpn.VpnError
import app.vpn.VpnHelper
import app.vpn.VpnState
import com.afollestad.materialdialogs.MaterialDialog
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import de.blinkt.openvpn.api.IOpenVPNAPIService
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import cymevia.onevpn.R
import cymevia.onevpn.ads.AdLoader
import cymevia.onevpn.ads.AdPlacements
import cymevia.onevpn.ads.AdUnitIds
import cymevia.onevpn.ads.InterstitialAdLoader
import cymevia.onevpn.ads.LoadState
import cymevia.onevpn.ads.NativeAd
import cymevia.onevpn.ads.NativeAdViewBinder
import cymevia.onevpn.config.AppPrefs
import cymevia.onevpn.config.RemoteConfigHelper
import cymevia.onevpn.data.DataRefresher
import cymevia.onevpn.data.model.RegionItem
import io.reactivex.disposables.CompositeDisposable
import cymevia.onevpn.launch.disposeTo
import cymevia.onevpn.ui.widgets.CircularProgressController
import cymevia.onevpn.ui.widgets.DrawerMenu
import cymevia.onevpn.ui.widgets.SplashView
import cymevia.onevpn.widgets.MainButtonOverlay

class MainActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "MainActivityTAG"
        /**
         * onActivityResult tells results apart by these codes; REQUEST_REPORT is passed to
         * DisconnectInfoActivity.start.
         */
        private const val REQUEST_VPN_PERMISSION = 1
        private const val REQUEST_REGION = 2
        private const val REQUEST_REPORT = 3
    }

    private var mainButtonOverlay: MainButtonOverlay? = null
    private val disposables = CompositeDisposable()
    /**
     * Set by the lambda that connect hands to requestVpnPermission just before the system
     * permission screen opens; onActivityResult calls it with whether resultCode was RESULT_OK and
     * ignores its Int result.
     */
    private var permissionCallback: ((Boolean) -> Int)? = null
    private lateinit var progress: CircularProgressController
    /**
     * Set true only in onConnected and false in disconnect and on a region change; the main button
     * chooses between disconnect and connect from it.
     */
    private var connected = false

    /**
     * Ignores the bound service and switches to VpnHelper's state stream, so the label only
     * updates once binding has succeeded.
     */
    private val observeVpnState = Function<IOpenVPNAPIService, Observable<VpnState>> {
        VpnHelper.observeState()
    }

    private val ignoreError: (Throwable) -> Unit = {}

    private val acceptAction: () -> Unit = {
        AppPrefs.isAccepted = true
    }

    private val dismissDialog: (MaterialDialog) -> Unit = {
        it.dismiss()
    }

    // Remembers the current entry in the saved list unless it is empty or already there
    private val saveCurrentEntry = Consumer<Int> {
        val entry = RemoteConfigHelper.redDotId
        if (entry.isEmpty()) {
            return@Consumer
        }
        val list = AppPrefs.redDotClickedIds.toMutableList()
        if (!list.contains(entry)) {
            list.add(entry)
        }
        AppPrefs.redDotClickedIds = list
    }

    /**
     * True only when the remote id is non-empty and not yet saved: for id "x" with saved ["a"] it
     * returns true and the dot shows; once the region button stores "x", it returns false. The Int
     * input is ignored and callers pass 0.
     */
    private val isNewEntry = Function<Int, Boolean> {
        val entry = RemoteConfigHelper.redDotId
        if (entry.isEmpty()) {
            false
        } else {
            !AppPrefs.redDotClickedIds.contains(entry)
        }
    }

    /**
     * Lets only loaded states through, so take(1) in showInterstitial ends on the first unit that
     * finishes loading, not on an earlier state.
     */
    private val filterLoadedAd = Predicate<Pair<String, LoadState>> {
        Log.d(TAG, "Inter - filter ad ready observable ${it.first} ${it.second}")
        it.second == LoadState.loaded
    }

    private val showReceivedAd = Function<Pair<String, LoadState>, Pair<String, LoadState>> { result ->
        Log.d(TAG, "Inter - received ad")
        InterstitialAdLoader.showAd(result.first)
        result
    }

    private val showAd = Function<Pair<String, LoadState>, Pair<String, LoadState>> { result ->
        InterstitialAdLoader.showAd(result.first)
        result
    }

    /**
     * Used only for the launch interstitial; it stamps lastLaunchInterDisplayed after the ad is
     * shown, which the other two show functions do not do.
     */
    private val showAdAndRecordTime = Function<Pair<String, LoadState>, Pair<String, LoadState>> { result ->
        Log.d(TAG, "Inter - received ad")
        InterstitialAdLoader.showAd(result.first)
        AppPrefs.lastLaunchInterDisplayed = System.currentTimeMillis()
        result
    }

    private val ignoreAdResult: (Pair<String, LoadState>) -> Unit = {}

    private val isAdResultLoaded = Predicate<NativeAd> {
        it.state == LoadState.loaded
    }

    /**
     * Tags each state with its placement id so that, after the streams are merged, the show step
     * knows which unit to display.
     */
    private fun mapAdReadyState(placementId: String) = Function<LoadState, Pair<String, LoadState>> { result ->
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
     * execute() blocks, so this must run off the main thread; onConnected subscribes it on the io
     * scheduler. It emits one response and never completes, network failures go to onError, and
     * the subscriber must close the response.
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
     * The Int is ignored; each call builds a new observable, so every subscription makes a new
     * request.
     */
    private val pingGoogle = Function<Int, Observable<Response>> {
        Observable.create(requestGoogle)
    }

    // Stores the time elapsed since startTime into responseTime
    private fun responseTimeConsumer(responseTime: Ref.LongRef, startTime: Ref.LongRef) = Consumer<Response> {
        responseTime.element = System.currentTimeMillis() - startTime.element
    }

    /**
     * Reads the overlay when it runs and skips the attach if it is null; it is posted to the
     * button, so it runs after onCreate has returned.
     */
    private fun attachOverlayRunnable() = Runnable {
        val overlay = mainButtonOverlay
        if (overlay != null) {
            val layout = findViewById<RelativeLayout>(R.id.mainButton)
            overlay.attachTo(layout)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        DrawerMenu(this).setupDrawer(toolbar)

        val splash = findViewById<SplashView>(R.id.splash_view)
        // A splash screen takes precedence; the launch interstitial is tried only when no splash
        // is shown and the remote flag allows it.
        if (SplashView.shouldShowSplash()) {
            splash.show()
            splash.recordSplashImpression()
        } else if (RemoteConfigHelper.isLaunchAdEnabled()) {
            showInterstitial(AdUnitIds.groupOne, showAdAndRecordTime)
        }

        progress = CircularProgressController(findViewById<CircularProgressBar>(R.id.main_progress))
        findViewById<View>(R.id.mainButton).setOnClickListener { if (connected) disconnect() else connect() }
        // Records the current red-dot id and hides the dot before opening the picker, so the dot
        // stays hidden on later launches; the result returns under REQUEST_REGION.
        findViewById<View>(R.id.region_button).setOnClickListener {
            saveCurrentEntry.accept(0)
            findViewById<View>(R.id.red_dot).visibility = View.GONE
            startActivityForResult(Intent(this, RegionsActivity::class.java), REQUEST_REGION)
        }
        findViewById<View>(R.id.red_dot).visibility = if (isNewEntry.apply(0)) View.VISIBLE else View.GONE
        showRegion()

        // Errors are dropped, so after a failure the label keeps the last state it showed.
        VpnHelper.bindVpnService(this)
            .flatMap(observeVpnState)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = ignoreError, onNext = { findViewById<TextView>(R.id.vpn_state).text = it.state })
            .disposeTo(disposables)

        // Only the first loaded native ad is bound; the "fb" network gets the horizontal layout
        // and any other network gets the medium one.
        AdLoader.load(this, AdPlacements.getAdmobNativeList())
            .filter(isAdResultLoaded)
            .take(1)
            .subscribeBy(onError = logError, onNext = { ad ->
                val layout = if (ad.network == "fb") R.layout.fb_native_ad_horizontal_view else R.layout.ad_native_medium_view
                ad.bind(findViewById<FrameLayout>(R.id.main_ad_container), NativeAdViewBinder.bind(this, layout, ad))
            })
            .disposeTo(disposables)

        // The dialog cannot be cancelled and only the accept button sets isAccepted, so it shows
        // on each launch until the user accepts.
        if (!AppPrefs.isAccepted) {
            MaterialDialog(this).show {
                title(R.string.consent_title)
                message(R.string.consent_message)
                cancelable(false)
                positiveButton(R.string.accept) { dialog ->
                    acceptAction()
                    dismissDialog(dialog)
                }
            }
        }

        mainButtonOverlay = MainButtonOverlay(this)
        findViewById<View>(R.id.mainButton).post(attachOverlayRunnable())
    }

    /**
     * Permission, then the service, then a profile for a server of the chosen region (the auto
     * region takes any), then the connection.
     */
    private fun connect() {
        // The spinner stops in onConnected on success, or in showDisconnected on any error in the
        // chain.
        progress.startSpinning()
        // The lambda stores the callback, starts the system intent and returns 0; take(1) keeps
        // only the first grant.
        VpnHelper.requestVpnPermission(this) { callback, intent ->
            permissionCallback = callback
            startActivityForResult(intent, REQUEST_VPN_PERMISSION)
            0
        }
            .take(1)
            .flatMap { VpnHelper.bindVpnService(this).take(1) }
            .doOnNext(onVpnServicePrepared)
            .map {
                // Takes the first server whose region matches, or simply the first server when the
                // auto code is set: for servers in regions A, B, B with B chosen, the first B is
                // used.
                val region = AppPrefs.region
                val server = DataRefresher.servers.blockingFirst()
                    .firstOrNull { region == RegionItem.autoCode || it.region == region }
                    ?: throw VpnError.NO_PROFILE.error()
                // The UUID of the added profile is passed on to connectProfile; a null profile or
                // UUID raises NO_PROFILE, which reaches onError and resets the button.
                VpnHelper.addVpnProfile(server.region, server.profile)?.mUUID ?: throw VpnError.NO_PROFILE.error()
            }
            .doOnNext(onConnectRequested)
            .flatMap { VpnHelper.connectProfile(it) }
            .map(passThrough)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = {
                logThrowable(it)
                showDisconnected()
            }, onNext = { state ->
                if (state == "CONNECTED") onConnected()
            })
            .disposeTo(disposables)
    }

    private fun onConnected() {
        connected = true
        progress.stopAnimations()
        progress.animateToFull()
        findViewById<TextView>(R.id.main_button_text).setText(R.string.disconnect)
        // The connect time is stored for DisconnectInfoActivity to read after a disconnect.
        DisconnectInfoActivity.setConnectedAt(System.currentTimeMillis())
        showInterstitial(AdUnitIds.groupTwo, showReceivedAd)

        // The boxes let the consumer write the result from the io thread. The start time is taken
        // before subscribing, so the measured time also covers scheduling and client setup: a
        // start at 1000 with a response at 1250 logs 250 ms.
        val startTime = Ref.LongRef().apply { element = System.currentTimeMillis() }
        val responseTime = Ref.LongRef()
        Observable.just(0)
            .flatMap(pingGoogle)
            .subscribeOn(Schedulers.io())
            .subscribeBy(onError = logTestError, onNext = {
                responseTimeConsumer(responseTime, startTime).accept(it)
                it.close()
                Log.d(TAG, "response time ${responseTime.element} ms")
            })
            .disposeTo(disposables)
    }

    /**
     * The flag and the UI are reset before the interstitial is requested and the disconnect report
     * screen opens.
     */
    private fun disconnect() {
        connected = false
        VpnHelper.stopVpn()
        showDisconnected()
        showInterstitial(AdUnitIds.groupFive, showAd)
        DisconnectInfoActivity.start(this, REQUEST_REPORT)
    }

    private fun showDisconnected() {
        progress.stopAnimations()
        progress.resetProgress()
        findViewById<TextView>(R.id.main_button_text).setText(R.string.connect)
    }

    private fun showInterstitial(unitIds: List<String>, show: Function<Pair<String, LoadState>, Pair<String, LoadState>>) {
        // Loading starts in list order; ids with no ready state are dropped by mapNotNull, and if
        // none has one the merge completes without showing an ad. The first unit to reach loaded
        // is shown once, on the main thread.
        InterstitialAdLoader.loadByOrder(this, unitIds)
        Observable.merge(unitIds.mapNotNull { id -> InterstitialAdLoader.getReadyState(id)?.getSubject()?.map(mapAdReadyState(id)) })
            .observeOn(AndroidSchedulers.mainThread())
            .filter(filterLoadedAd)
            .take(1)
            .map(show)
            .subscribeBy(onError = logError, onNext = ignoreAdResult)
            .disposeTo(disposables)
    }

    private fun showRegion() {
        // The label comes from a RegionItem built with the stored code, so its name follows that
        // code.
        findViewById<TextView>(R.id.region_button).text = RegionItem().apply { code = AppPrefs.region }.name
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_VPN_PERMISSION) {
            permissionCallback?.invoke(resultCode == RESULT_OK)
        } else if (requestCode == REQUEST_REGION) {
            showRegion()
            // The reconnect happens only when connected and the picker returned ChangeRegion=true;
            // the flag is cleared and the VPN stopped before connect starts a new chain.
            if (connected && data?.getBooleanExtra("ChangeRegion", false) == true) {
                connected = false
                VpnHelper.stopVpn()
                connect()
            }
        }
    }

    /**
     * Unbinds the VPN service, disposes every subscription so no callback reaches the destroyed
     * views, and stops the progress animations.
     */
    override fun onDestroy() {
        super.onDestroy()
        VpnHelper.unbindServices(this)
        disposables.dispose()
        progress.stopAnimations()
    }
}
