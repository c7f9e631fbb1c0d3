/*
 * Shows a session report after a disconnect: the chosen region, how long the session lasted,
 * traffic in KiB, two ad slots and a rating dialog that appears once. Callers fill the companion's
 * shared counters before calling start, and onCreate reads them. onCreate fills the upper slot,
 * then the statistics, then the lower slot. Ad loads are collected in a CompositeDisposable that
 * onDestroy clears, and leaving by back or up returns RESULT_OK.
 */
package cymevia.onevpn.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.codemybrainsout.ratingdialog.RatingDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.android.synthetic.main.activity_disconnect_info.*
import cymevia.internalad.InternalAdFactory
import cymevia.onevpn.OneApplication
import cymevia.onevpn.R
import cymevia.onevpn.ads.NativeAd
import cymevia.onevpn.ads.AdLoader
import cymevia.onevpn.ads.AdPlacements
import cymevia.onevpn.ads.LoadState
import cymevia.onevpn.ads.AdType
import cymevia.onevpn.ads.NativeAdViewBinder
import cymevia.onevpn.config.AppPrefs
import cymevia.onevpn.config.DailyAdGate
import cymevia.onevpn.config.RemoteConfigHelper
import cymevia.onevpn.data.region.RegionHelper
import cymevia.onevpn.launch.disposeTo
import cymevia.onevpn.launch.hide
import cymevia.onevpn.launch.promoteOrLaunch
import java.util.Locale

class DisconnectInfoActivity : AppCompatActivity() {

    /**
     * Ad shown in the lower AdMobAdView slot, kept so it can be unbound when it is replaced and in
     * onDestroy.
     */
    private var currentAd: NativeAd? = null
    /**
     * Ad bound into the upper slot; it changes only through setBannerAd, which unbinds the old one
     * first.
     */
    private var bannerAd: NativeAd? = null
    /**
     * Holds both ad-load subscriptions so onDestroy can cancel them before they reach released
     * views.
     */
    private val disposables = CompositeDisposable()

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_disconnect_info)

        setSupportActionBar(toolbar)
        setTitle(R.string.session_report)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        // When remote config enables it, the upper slot tries a loaded native ad; otherwise, or
        // when that load errors, it shows the internal promotion.
        if (RemoteConfigHelper.isReportPageFbBannerEnabled()) {
            tryLoadUpperFbBanner()
        } else {
            loadInternalAd()
        }

        updateConnectionInfo()

        loadAdMobBanner()
    }

    private fun loadInternalAd() {
        // Hides the slot while DailyAdGate reports that an ad was shown recently.
        if(DailyAdGate.isRecentlyShown()){
            interalAdView.hide()
            return
        }

        val pkg = RemoteConfigHelper.internalPackage
        // The factory may return null, in which case the slot is made INVISIBLE.
        val adLayout = InternalAdFactory.createAdLayout(this, pkg)

        if (adLayout != null) {
            interalAdView.addView(adLayout)
            val param = Bundle().apply {
                putString("pkg", adLayout.getPackageName())
            }
            // An impression is logged as soon as the layout is attached, keyed by the package it
            // promotes.
            FirebaseAnalytics.getInstance(this).logEvent("internal_ad_impress", param)

            // The handler's own pkg parameter shadows the remote-config value; it opens that
            // package and then logs a click event named after it.
            adLayout.onAdClickHandler = {pkg ->
                promoteOrLaunch(pkg, "onevpn_main")
                val clickParam = Bundle().apply {
                    putString("pkg", pkg)
                }
                FirebaseAnalytics.getInstance(this).logEvent("internal_ad_click_$pkg", clickParam)
            }

        } else {
            interalAdView.visibility = View.INVISIBLE
        }
    }

    private fun loadAdMobBanner() {
        // Only the first ad that reaches the loaded state is used, and observeOn moves the view
        // updates to the main thread.
        AdLoader
            .load(this, AdPlacements.getAdmobNativeListB())
            .filter { it.state == LoadState.loaded }
            .take(1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = {
                Log.d("MainActivityTAG", "got ad error $it")
            }, onNext = { ad -> Log.d("MainActivityTAG", "got ad $ad")

                AdMobAdView.visibility =  View.VISIBLE

                currentAd?.unbind(AdMobAdView)
                val layout = if (ad.network == "fb") R.layout.fb_native_ad_view else R.layout.ad_native_large_view
                val views = NativeAdViewBinder.bind(this, layout, ad)

                ad.bind(AdMobAdView, views)
                currentAd = ad

            })
            .disposeTo(disposables)
    }

    private fun tryLoadUpperFbBanner() {
        // Same take-first-loaded pattern as loadAdMobBanner, with onError falling back to the
        // internal promotion.
        AdLoader
                .load(this, AdPlacements.getFbNativeList())
                .filter { it.state == LoadState.loaded }
                .take(1)
                .subscribeBy(onError = {
                    Log.e("DisconnectInfoActivity", "tryLoadUpperFBBanner $it")
                    loadInternalAd()
                }, onNext = {
                    Log.e("DisconnectInfoActivity", "tryLoadUpperFBBanner got ad ${it}")
                    val views: Map<String?, View?>
                    if(it.network == "admob"){
                        // Ads whose network is "admob" always get the medium layout, whatever
                        // their type.
                        views = NativeAdViewBinder.bind(this, R.layout.ad_native_medium_view, it)
                    }else{
                        // For other networks, NATIVE_BANNER gets the horizontal layout and any
                        // other type gets the full layout.
                        if (it.type == AdType.NATIVE_BANNER) {
                            views = NativeAdViewBinder.bind(this, R.layout.fb_native_ad_horizontal_view, it)
                        } else {
                            // Lets the slot grow to fit the full layout.
                            interalAdView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                            views = NativeAdViewBinder.bind(this, R.layout.fb_native_ad_view, it)
                        }
                    }
                    setBannerAd(it)
                    it.bind(interalAdView, views)
                    interalAdView.visibility = View.VISIBLE
                })
                .disposeTo(disposables)
    }

    private fun setBannerAd(it: NativeAd?) {
        // Unbinds the previous banner before replacing it, so passing null just releases the
        // current one.
        bannerAd?.unbind(internal_container)
        bannerAd = it
    }


    private fun showRatingDialog() {
        // Returns early once the flag is set, so the dialog shows at most once even though
        // onResume calls this on every resume.
        if(AppPrefs.isRatingPromoted)
            return

        val builder = RatingDialog.Builder(this)
        // Ratings under the 4.0 threshold lead to the feedback form, whose submitted text the
        // listener logs.
        builder.threshold(4.0f)
        builder.onRatingBarFormSumbit(RatingDialog.Builder.RatingDialogFormListener { suggestion ->
            val bundle = Bundle()
            bundle.putString("suggestion", suggestion)
            FirebaseAnalytics.getInstance(OneApplication.application).logEvent("feedback", bundle)
        })
        builder.build().show()

        // The flag is set right after show, whether the user rates or dismisses the dialog.
        AppPrefs.isRatingPromoted = true
    }

    private fun updateConnectionInfo() {
        val selectedRegion = AppPrefs.region
        region_flag2.setImageResource(RegionHelper.flagResource(selectedRegion))

        try{
            // localeFor may yield null, which leaves the label empty; any exception shows "All"
            // instead.
            val displayCountry = RegionHelper.localeFor(selectedRegion)?.getDisplayCountry(Locale.getDefault())
            connected_region.text = displayCountry
        }
        catch (e: Exception){
            connected_region.text = "All"
        }

        // for 'All' is listed
        if(selectedRegion == RegionHelper.allRegionCode) {
            // For the all-regions code, a globe icon and the best-region string replace both the
            // flag and the label set above.
            val icon = IconicsDrawable(this).apply {
                icon(FontAwesome.Icon.faw_globe)
                color(com.mikepenz.iconics.IconicsColor.colorRes(R.color.colorAccent))
                size(com.mikepenz.iconics.IconicsSize.dp(20))
            }
            region_flag2.setImageDrawable(icon)
            connected_region.setText(R.string.best_region)
        }

        // Splits elapsed whole seconds into hours, minutes and seconds: 3725 s gives 1 h,
        // (3725-3600)/60 = 2 min and 3725-3600-120 = 5 s.
        val elapsed = (System.currentTimeMillis() - connectedAt) / 1000
        val dhr = elapsed / (60*60)
        val dmin = (elapsed - dhr*(60*60)) / (60)
        val dsec = elapsed - dhr*(60*60) - dmin*60

        duration_hr.text =  "$dhr"
        duration_min.text = "$dmin"
        duration_sec.text = "$dsec"

        // Integer division shows whole KiB and truncates the rest, so 2047 bytes shows as 1.
        trans_download.text = "${downloadBytes/1024}"
        trans_upload.text = "${uploadBytes/1024}"
    }

    companion object {
        /**
         * Defaults to the time this class is loaded, so without setConnectedAt the duration counts
         * from then.
         */
        private var connectedAt = System.currentTimeMillis()
        private var downloadBytes : Long = 0
        private var uploadBytes :Long = 0

        /**
         * These setters fill the shared counters that updateConnectionInfo reads, so they must be
         * called before start.
         */
        fun setUploadBytes(uploadBytes: Long) {
            DisconnectInfoActivity.uploadBytes = uploadBytes
        }

        fun setDownloadBytes(downloadBytes: Long) {
            DisconnectInfoActivity.downloadBytes = downloadBytes
        }

        fun setConnectedAt(connectedAt: Long) {
            DisconnectInfoActivity.connectedAt = connectedAt
        }

        fun start(context: Activity, requestCode: Int) {
            // Nothing is launched when no downloaded bytes are recorded, so the caller gets no
            // result for requestCode in that case.
            if(getDownloadBytes() <= 0)
                return

            val i = Intent(context, DisconnectInfoActivity::class.java)
            context.startActivityForResult(i, requestCode)
        }

        fun getDownloadBytes(): Long {
            return downloadBytes
        }
    }

    override fun onBackPressed() {
        // the result has to be set before the activity finishes
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }


    override fun onResume() {
        super.onResume()
        showRatingDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unbinds both ads and clears the subscriptions so that pending loads cannot bind into a
        // destroyed activity.
        currentAd?.unbind(null)
        setBannerAd(null)
        disposables.clear()
    }
}
