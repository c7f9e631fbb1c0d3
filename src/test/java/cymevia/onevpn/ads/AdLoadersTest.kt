/*
 * Exercises the banner, interstitial and native loaders against SDKs whose failures are set per id
 * through MobileAds.failingUnits and AudienceNetworkAds.failingPlacements. Both lists are cleared
 * before each test, and rewardEarned is reset. Each test starts loads, runs the main looper, and
 * then reads the load states. Together they show that a waterfall stops at the first loaded id and
 * leaves later ids untouched.
 */
package cymevia.onevpn.ads

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.MobileAds
import cymevia.onevpn.ads.LoadState.*
import cymevia.onevpn.config.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdLoadersTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun reset() {
        // Zero counts as no recent reward, so loads are not held back the way they are in
        // nothingLoadsWhileRecentlyShown.
        AppPrefs.rewardEarned = 0
        MobileAds.failingUnits.clear()
        AudienceNetworkAds.failingPlacements.clear()
    }

    @Test
    fun bannerFallsBackAndStopsAtTheLoadedId() {
        val ids = listOf("ca-b1", "fb-b2", "fb-b3")
        MobileAds.failingUnits.add("ca-b1")
        BannerAdLoader.loadByOrder(activity, ids)
        idle()
        // ca-b1 fails, fb-b2 loads, and fb-b3 is never requested, so it stays preparing.
        assertEquals(listOf(failed, loaded, preparing), ids.map { BannerAdLoader.getState(it)!!.value })
        val container = FrameLayout(activity)
        BannerAdLoader.showAd("fb-b2", container)
        assertEquals(1, container.childCount)
    }

    @Test
    fun interstitialFallsBackStopsAndShowMarksUsed() {
        val ids = listOf("fb-i1", "ca-i2", "fb-i3")
        AudienceNetworkAds.failingPlacements.add("fb-i1")
        InterstitialAdLoader.loadByOrder(activity, ids)
        idle()
        assertEquals(listOf(failed, loaded, preparing), ids.map { InterstitialAdLoader.getReadyState(it)!!.value })
        InterstitialAdLoader.showAd("ca-i2")
        assertEquals(used, InterstitialAdLoader.getReadyState("ca-i2")!!.value)
    }

    @Test
    fun nothingLoadsWhileRecentlyShown() {
        // A reward time of now makes both loaders skip loading, so their states stay preparing.
        AppPrefs.rewardEarned = System.currentTimeMillis()
        BannerAdLoader.loadByOrder(activity, listOf("fb-g1"))
        InterstitialAdLoader.loadByOrder(activity, listOf("fb-g2"))
        idle()
        assertEquals(preparing, BannerAdLoader.getState("fb-g1")!!.value)
        assertEquals(preparing, InterstitialAdLoader.getReadyState("fb-g2")!!.value)
    }

    @Test
    fun nativeLoaderFallsBackStopsAndErrsWhenAllFail() {
        MobileAds.failingUnits.add("a1")
        val loads = AdLoader.load(activity, listOf("admob|native|a1", "fb|nativebanner|f1", "admob|native|a2")).test()
        idle()
        loads.assertComplete()
        assertEquals(listOf("admob" to failed, "fb" to loaded), loads.values().map { it.network to it.state })
        AudienceNetworkAds.failingPlacements.add("f1")
        val failing = AdLoader.load(activity, listOf("admob|native|a1", "fb|native|f1")).test()
        idle()
        // Both entries fail, so two failed ads are emitted before the error.
        failing.assertValueCount(2).assertError(Throwable::class.java)
    }
}
