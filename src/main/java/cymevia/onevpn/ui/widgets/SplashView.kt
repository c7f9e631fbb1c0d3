/*
 * Shows a full-screen splash overlay with a native ad, an endless progress bar and an optional
 * twelve-second countdown, then hides it with a circular animation. shouldShowSplash decides
 * whether it may appear at all. show creates the composite disposable and stores the countdown
 * flag. recordSplashImpression then starts the ad load and countdown and stamps the display time.
 * Both Rx subscriptions join that composite, so hideSplash, reached from the countdown end or the
 * close icon, stops them by disposing it, and also unbinds the ad and strips dynamically added ad
 * views.
 */
package cymevia.onevpn.ui.widgets

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieListener
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.firebase.analytics.FirebaseAnalytics
import com.mikepenz.iconics.view.IconicsImageView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.rxkotlin.subscribeBy

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import cymevia.onevpn.OneApplication
import cymevia.onevpn.R
import cymevia.onevpn.ads.AdLoader
import cymevia.onevpn.ads.AdPlacements
import cymevia.onevpn.ads.LoadState
import cymevia.onevpn.ads.AdType
import cymevia.onevpn.ads.NativeAd
import cymevia.onevpn.ads.NativeAdViewBinder
import cymevia.onevpn.config.AppPrefs
import cymevia.onevpn.config.RemoteConfigHelper
import cymevia.onevpn.data.UserState
import cymevia.onevpn.launch.disposeTo
import cymevia.onevpn.launch.deviceWidth
import cymevia.onevpn.launch.isNewInstall
import cymevia.onevpn.launch.isOneDayOld
import cymevia.onevpn.launch.toDateKey

class SplashView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Null until onFinishInflate builds it; show restarts and hideSplash cancels the same
     * instance.
     */
    private var progressAnimator: ObjectAnimator? = null
    /**
     * Created fresh by each show and disposed then nulled by hideSplash, so subscriptions made
     * after show are torn down when the splash hides.
     */
    private var disposable: CompositeDisposable? = null
    /**
     * The ad currently bound into AdMobAdView; it must be unbound before it is replaced or
     * cleared.
     */
    private var activeNativeAd: NativeAd? = null
    /**
     * Set by show and read again when the countdown completes, so the flag at completion time
     * decides whether the splash auto-hides.
     */
    private val suppressCountdown = AtomicBoolean(false)

    private fun startCountdown() {

        // The timer text is made visible here even when show hid its enclosing layout.
        val countTimerTextView = findViewById<TextView>(R.id.count_timer)
        countTimerTextView.visibility = View.VISIBLE

        Observable
                .interval(1, TimeUnit.SECONDS)
                .take(12)
                .map(CountdownMapper(12))
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribeBy(
                        onNext = {
                            val theCountTextView = findViewById<TextView>(R.id.count_timer)
                            theCountTextView.text = it.toString()
                        },

                        onComplete = {
                            findViewById<TextView>(R.id.count_timer).visibility = View.GONE

                            if (!suppressCountdown.get()) {
                                // Skipped when the countdown is suppressed, leaving the close icon
                                // as the way out.
                                hideSplash()
                            }
                        }
                )
                .disposeTo(disposable ?: CompositeDisposable())
    }

    private fun bindClickListeners() {

        // Runs once per inflation, which is what gives show a non-null animator to restart.
        startProgressAnimation()

        findViewById<IconicsImageView>(R.id.close_icon).setOnClickListener { hideSplash() }

        // to prevent click-through
        setOnClickListener(NoOpClickListener)
    }

    private fun loadLoadingAnimation() {
        LottieCompositionFactory
                .fromAsset(context, "197-glow-loading.json")
                .addListener(object : LottieListener<LottieComposition> {
                    override fun onResult(composition: LottieComposition) {
                        // Posting moves the view updates onto the UI thread whichever thread
                        // delivers the composition.
                        post {
                            findViewById<LottieAnimationView>(R.id.adLoaingProgressAnimation).setComposition(composition);
                            findViewById<LottieAnimationView>(R.id.adLoaingProgressAnimation).playAnimation();
                        }
                    }
                })
    }

    private fun loadUpperBannerAd() {
        // The in-house container is hidden and the AdMob container shown with the loading
        // animation until an ad arrives.
        findViewById<ConstraintLayout>(R.id.inhouse_ad_view).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.AdMobAdView).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.adLoaingProgressAnimation).visibility = View.VISIBLE
        loadLoadingAnimation()

        val view: View = findViewById<ConstraintLayout>(R.id.AdMobAdView)
        // Only the first emission whose state is loaded is taken, so at most one ad is bound per
        // call.
        AdLoader.load(view.context, AdPlacements.getAdmobNativeListC())
                .filter(LoadedAdFilter)
                .take(1)
                .subscribeBy(
                        onError = ErrorLogger::logError,

                        onNext = {
                            Log.e("SplashView", "tryLoadUpperFBBanner got ad $it")

                            val viewMap: Map<String?, View?> = when {
                                // Layout choice: network "admob" gets the large layout, otherwise
                                // a NATIVE_BANNER type gets the horizontal layout, and anything
                                // else gets the in-house layout.
                                it.network == "admob" -> {
                                    findViewById<ConstraintLayout>(R.id.AdMobAdView).context.let { context ->
                                        NativeAdViewBinder.bind(context, R.layout.admob_large_ad_layout, it)
                                    }
                                }
                                it.type == AdType.NATIVE_BANNER -> {
                                    findViewById<ConstraintLayout>(R.id.AdMobAdView).context.let { context ->
                                        NativeAdViewBinder.bind(context, R.layout.fb_native_ad_horizontal_view, it)
                                    }
                                }
                                else -> {
                                    // For the in-house layout the container height is also
                                    // switched to wrap content before binding.
                                    findViewById<ConstraintLayout>(R.id.AdMobAdView).apply { layoutParams.height = LayoutParams.WRAP_CONTENT }.context.let { context ->
                                        NativeAdViewBinder.bind(context, R.layout.inhouse_ad_admob_layout, it)
                                    }
                                }
                            }

                            setActiveNativeAd(it)
                            it.bind(findViewById<ConstraintLayout>(R.id.AdMobAdView), viewMap)
                            findViewById<LottieAnimationView>(R.id.adLoaingProgressAnimation).cancelAnimation()
                            findViewById<LottieAnimationView>(R.id.adLoaingProgressAnimation).visibility = View.GONE
                            findViewById<ConstraintLayout>(R.id.AdMobAdView).visibility = View.VISIBLE
                        }
                )
                .disposeTo(disposable ?: CompositeDisposable())
    }


    /**
     * This is created once from onFinishInflate. show() restarts the same animator; hideSplash and
     * leaving the window cancel it. Progress runs from 5 to 100 in 1000 ms and restarts forever.
     */
    private fun startProgressAnimation() {
        progressAnimator = ObjectAnimator.ofInt(findViewById<ProgressBar>(R.id.progressBar), "progress", 5, 100)
        progressAnimator?.interpolator = AccelerateInterpolator()
        progressAnimator?.duration = 1000
        progressAnimator?.repeatCount = ObjectAnimator.INFINITE
        progressAnimator?.repeatMode = ObjectAnimator.RESTART
        progressAnimator?.start()
    }

    /**
     * Unbinding the previous ad first keeps two ads from being attached to the same container;
     * passing null just releases the current one.
     */
    private fun setActiveNativeAd(ad: NativeAd?) {
        activeNativeAd?.unbind(findViewById<ConstraintLayout>(R.id.AdMobAdView))
        activeNativeAd = ad
    }

    fun hideSplash() {
        // An infinitely repeating animator never ends by itself, so it is cancelled on every hide.
        progressAnimator?.cancel()

        // show circular hide animation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // The conceal is centred 30 px in from the right and 30 px down, matching the
                // corner the reveal in show grows from. If creating the animator throws, the view
                // is hidden at once instead.
                this.concealCircle(this, width - 30, 30)
            } catch (e: Throwable) {
                this.visibility = GONE
            }

        } else {
            visibility = GONE
        }

        // release native ad
        setActiveNativeAd(null)
        // Any failure, including a missing tagged child or a failed cast, is swallowed so the rest
        // of the teardown still runs.
        try {
            (findViewById<ConstraintLayout>(R.id.AdMobAdView).findViewWithTag<View>("fb_dynamic_view") as ViewGroup).apply {
                this@SplashView.findViewById<ConstraintLayout>(R.id.AdMobAdView).removeView(this)
            }
        } catch (th: Throwable) {
        }

        try {
            (findViewById<ConstraintLayout>(R.id.AdMobAdView).findViewWithTag<UnifiedNativeAdView>("admob_dynamic_view")).apply {
                this@SplashView.findViewById<ConstraintLayout>(R.id.AdMobAdView).removeView(this)
            }
        } catch (th: Throwable) {
        }

        // Disposing here also cancels a pending countdown, so its completion cannot call
        // hideSplash a second time.
        disposable?.dispose()
        disposable = null
        findViewById<ConstraintLayout>(R.id.inhouse_ad_view).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.AdMobAdView).visibility = View.GONE
    }

    fun recordSplashImpression() {

        // This relies on show having run first, since the subscriptions join the composite that
        // show creates.
        loadUpperBannerAd()

        if (!suppressCountdown.get()) {
            startCountdown()
        }

        // shouldShowSplash compares this stamp by date key, so once recorded the splash is
        // rejected for the rest of that day.
        AppPrefs.lastSplashDisplayed = System.currentTimeMillis()

        // track impression
        FirebaseAnalytics.getInstance(OneApplication.application).logEvent("splash_impress", Bundle())
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        bindClickListeners()
    }

    override fun onDetachedFromWindow() {
        // Cancelled before super so the endless progress animation stops once the view leaves the
        // window.
        progressAnimator?.cancel()
        super.onDetachedFromWindow()
    }

    fun show(suppressCountdown: Boolean = false) {

        disposable = CompositeDisposable()

        this.suppressCountdown.set(suppressCountdown)

        progressAnimator?.start()
        visibility = VISIBLE

        // INVISIBLE rather than GONE keeps the countdown's space in the layout.
        findViewById<LinearLayout>(R.id.count_timer_layout).visibility = if (suppressCountdown) INVISIBLE else VISIBLE

        // The reveal runs only in suppressed mode; otherwise the view simply becomes visible.
        if (suppressCountdown && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // show circular reveal animation
            // The reveal centre follows the device width, not this view's width.
            val width = resources.deviceWidth()
            Log.d(TAG, "show width = $width")
            revealCircle(this, width - 30, 30)
        }
    }

    private fun revealCircle(view: View, centerX: Int, centerY: Int) {
        // Radius is the larger dimension, or the parent's when the parent is a RelativeLayout.
        var finalRadius = Math.max(view.width, view.height).toFloat()
        val parent = view.parent
        if (parent is RelativeLayout) {
            finalRadius = Math.max(parent.width, parent.height).toFloat()
        }
        // A zero radius means nothing is laid out yet, so no reveal is attempted and the view
        // stays plainly visible.
        if (finalRadius <= 0f) {
            return
        }
        // The end radius is enlarged by 10%; for example a 1080×1920 view reveals out to 1920 ×
        // 1.1 = 2112 px over 400 ms.
        val animator = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, 0f, finalRadius * 1.1f)
        animator.duration = 400
        animator.start()
    }

    private fun concealCircle(view: View, centerX: Int, centerY: Int) {
        val animator = ViewAnimationUtils.createCircularReveal(view, centerX, centerY,
                Math.max(view.width, view.height).toFloat(), 0f)
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.duration = 400
        animator.start()
        // The view becomes GONE only when this listener receives onAnimationEnd.
        animator.addListener(HideOnAnimationEnd(view))
    }


    companion object {

        private const val TAG = "SplashView"

        /**
         * Whether the splash ad screen may be shown on launch.
         */
        fun shouldShowSplash(): Boolean {
            // Checks run in order and the first rejecting one wins: premium user, launch ad
            // enabled, install younger than a day, already shown on today's date key, or splash
            // disabled remotely.
            if (UserState.isPremium()) {
                return false
            }
            // When the launch ad is enabled the splash is not shown.
            if (RemoteConfigHelper.isLaunchAdEnabled()) {
                Log.i("DebugSplash", "isLaunchInterAdEnabled enabled")
                return false
            }
            // A new install passes only once it is at least a day old.
            if (OneApplication.application.packageManager.isNewInstall()) {
                if (!OneApplication.application.packageManager.isOneDayOld()) {
                    Log.i("DebugSplash", "new install rejected")
                    return false
                }
            }
            if (toDateKey(AppPrefs.lastSplashDisplayed) == toDateKey(System.currentTimeMillis())) {
                Log.i("DebugSplash", "time interval rejected")
                return false
            }
            if (RemoteConfigHelper.isSplashDisabled()) {
                Log.i("DebugSplash", "remote config rejected")
                return false
            }
            return true
        }
    }

    private class HideOnAnimationEnd(private val view: View) : Animator.AnimatorListener {

        override fun onAnimationEnd(animation: Animator) {
            view.visibility = View.GONE
        }

        override fun onAnimationCancel(animation: Animator) {}

        override fun onAnimationRepeat(animation: Animator) {}

        override fun onAnimationStart(animation: Animator) {}
    }

    /**
     * Turns interval ticks into remaining seconds: with start 12, tick 0 gives 12 and tick 11
     * gives 1.
     */
    private class CountdownMapper(private val start: Long) : Function<Long, Long> {

        override fun apply(t: Long): Long {
            return start - t
        }
    }

    /**
     * Drops every emission whose state is anything other than loaded.
     */
    private object LoadedAdFilter : Predicate<NativeAd> {
        override fun test(it: NativeAd): Boolean {
            return it.state == LoadState.loaded
        }
    }

    private object ErrorLogger {
        fun logError(it: Throwable) {
            Log.e("SplashView", "tryLoadUpperFBBanner $it")
        }
    }

    /**
     * Installed on the root view, it consumes taps that land on no child control.
     */
    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // no op
        }
    }
}
