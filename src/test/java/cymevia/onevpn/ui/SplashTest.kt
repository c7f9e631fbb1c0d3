/*
 * Robolectric tests of the splash shown over MainActivity at launch and of the
 * SplashView.shouldShowSplash() rules. Each launch writes remote values and clears the stored
 * last-shown times. It also routes RxJava's computation scheduler to a TestScheduler, so the
 * splash countdown moves only when a test advances the clock. Main-looper work, including the stub
 * ad loads, runs only when idle() is called. A remote isLaunchAdEnabled of false keeps the launch
 * interstitial away so the splash can show.
 */
package cymevia.onevpn.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.gms.ads.MobileAds
import cymevia.onevpn.Host
import cymevia.onevpn.R
import cymevia.onevpn.ads.AdUnitIds
import cymevia.onevpn.ads.InterstitialAdLoader
import cymevia.onevpn.ads.LoadState
import cymevia.onevpn.config.AppPrefs
import cymevia.onevpn.config.RemoteConfigHelper
import cymevia.onevpn.ui.widgets.SplashView
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import net.grandcentrix.tray.AppPreferences
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    /**
     * Takes the place of the computation scheduler once launch() installs the handler, so
     * countdown time passes only through advanceTimeBy.
     */
    private val clock = TestScheduler()
    private val noLaunchAd = "isLaunchAdEnabled" to "false"
    private lateinit var screen: ActivityController<MainActivity>
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun remote(vararg values: Pair<String, String>) {
        // Passes disable_splash as false ahead of the values the test gives.
        Host.remoteValues("disable_splash" to "false", *values)
        RemoteConfigHelper.fetchRemoteConfig()
    }

    private fun launch(vararg values: Pair<String, String>): MainActivity {
        remote(*values)
        // Zero times mean neither the splash nor the launch interstitial counts as recently shown.
        AppPrefs.lastSplashDisplayed = 0
        AppPrefs.lastLaunchInterDisplayed = 0
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        Host.bindVpnServices()
        // The controller is kept in screen so a test can drive the activity through pause, stop
        // and destroy.
        return Robolectric.buildActivity(MainActivity::class.java).also { screen = it }.setup().get().also { idle() }
    }

    private fun splash() = launch(noLaunchAd).findViewById<SplashView>(R.id.splash_view)

    @Test
    fun splashShowsItsAdAndCountsDownToHidden() {
        val splash = splash()
        assertTrue(splash.isShown)
        assertEquals(1, splash.findViewById<ViewGroup>(R.id.AdMobAdView).childCount)
        assertTrue(AppPrefs.lastSplashDisplayed > 0)
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("splash_impress") })
        // With the launch ad disabled, showing the splash leaves the interstitial time untouched.
        assertEquals(0, AppPrefs.lastLaunchInterDisplayed)
        // After 11 s the counter reads 2 and the splash is still up. One more second plus a 1000
        // ms looper idle leaves it GONE.
        clock.advanceTimeBy(11, TimeUnit.SECONDS)
        idle()
        assertEquals("2", splash.findViewById<TextView>(R.id.count_timer).text)
        assertTrue(splash.isShown)
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        idle(1000)
        assertEquals(View.GONE, splash.visibility)
    }

    @Test
    fun fbNativeBannerShowsWhenFirstUnitFails() {
        // failingUnits is static, so it is cleared in finally even when the assertion fails.
        MobileAds.failingUnits.add("YOUR_ADMOB_UNIT_ID_16")
        try {
            assertNotNull(splash().findViewById<ViewGroup>(R.id.AdMobAdView).findViewWithTag<View>("fb_dynamic_view"))
        } finally {
            MobileAds.failingUnits.clear()
        }
    }

    @Test
    fun closeIconHidesSplash() {
        val splash = splash()
        splash.findViewById<View>(R.id.close_icon).performClick()
        idle(1000)
        assertEquals(View.GONE, splash.visibility)
    }

    @Test
    fun progressStopsWhenTheScreenIsDestroyed() {
        // Robolectric plays an infinite animator only twice, so it has ended by now; show() starts
        // it again as a launch does.
        val splash = splash().apply { show() }
        screen.pause().stop().destroy()
        idle(100)
        assertEquals(5, splash.findViewById<ProgressBar>(R.id.progressBar).progress)
    }

    @Test
    fun launchInterstitialShownOnceAndTimed() {
        // Without noLaunchAd the launch interstitial shows instead of the splash. The first
        // groupOne unit is marked used, its time is stored and the splash stays hidden; reloading
        // the group brings that unit back to loaded.
        val main = launch()
        val first = InterstitialAdLoader.getReadyState(AdUnitIds.groupOne[0])!!
        assertEquals(LoadState.used, first.value)
        assertTrue(AppPrefs.lastLaunchInterDisplayed > 0)
        assertFalse(main.findViewById<View>(R.id.splash_view).isShown)
        InterstitialAdLoader.loadByOrder(main, AdUnitIds.groupOne)
        idle()
        assertEquals(LoadState.loaded, first.value)
    }

    @Test
    fun shouldShowSplashRules() {
        val app = RuntimeEnvironment.getApplication()
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
        val now = System.currentTimeMillis()
        remote(noLaunchAd)
        AppPrefs.lastSplashDisplayed = 0
        assertTrue(SplashView.shouldShowSplash())
        // An install one hour old with no later update suppresses the splash, and an update time
        // of now brings it back.
        info.firstInstallTime = now - 3_600_000
        info.lastUpdateTime = info.firstInstallTime
        assertFalse(SplashView.shouldShowSplash())
        info.lastUpdateTime = now
        assertTrue(SplashView.shouldShowSplash())
        // A splash shown just now suppresses another one.
        AppPrefs.lastSplashDisplayed = now
        assertFalse(SplashView.shouldShowSplash())
        AppPrefs.lastSplashDisplayed = 0
        // A premium flag in AppPreferences suppresses the splash.
        AppPreferences(app).put("isPremium", true)
        assertFalse(SplashView.shouldShowSplash())
        AppPreferences(app).put("isPremium", false)
        remote(noLaunchAd, "disable_splash" to "true")
        assertFalse(SplashView.shouldShowSplash())
        // Without the isLaunchAdEnabled false value, shouldShowSplash() gives false.
        remote()
        assertFalse(SplashView.shouldShowSplash())
    }
}
