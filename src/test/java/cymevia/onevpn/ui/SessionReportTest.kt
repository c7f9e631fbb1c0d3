/*
 * Robolectric tests of the report screen shown after a VPN session. Each test sets the static
 * connect time and byte counters on DisconnectInfoActivity, and a remote flag picks the Facebook
 * banner or the internal ad. It then opens the screen and reads its views. The stub ad SDKs post
 * their loads to the main looper, so open() idles it before returning, and analytics events are
 * read from the FirebaseAnalytics log tag.
 */
package cymevia.onevpn.ui

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.codemybrainsout.ratingdialog.RatingDialog
import com.facebook.ads.AudienceNetworkAds
import cymevia.internalad.InternalAdLayout
import cymevia.onevpn.Host
import cymevia.onevpn.R
import cymevia.onevpn.ads.AdPlacements
import cymevia.onevpn.config.AppPrefs
import cymevia.onevpn.config.RemoteConfigHelper
import cymevia.onevpn.data.model.RegionItem
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SessionReportTest {
    /**
     * failingPlacements is static, so entries left by one test would break the banner in later
     * tests. A rewardEarned of 0 keeps the internal ad visible.
     */
    @Before
    fun reset() {
        AppPrefs.rewardEarned = 0
        AudienceNetworkAds.failingPlacements.clear()
    }

    private fun open(fbBanner: Boolean = false): DisconnectInfoActivity {
        Host.remoteValues("android_reportpage_fbbanner_enabled" to "$fbBanner")
        RemoteConfigHelper.fetchRemoteConfig()
        return Robolectric.buildActivity(DisconnectInfoActivity::class.java).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private val Activity.slot get() = findViewById<ViewGroup>(R.id.interalAdView)
    /**
     * The trailing space stops an event from matching a longer event name that begins with it.
     */
    private fun logged(event: String) = ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("$event ") }

    @Test
    fun reportShowsRegionDurationTrafficAndAd() {
        AppPrefs.region = "DE"
        // 3,725,000 ms ago is 3725 s, or 1 h 2 min 5 s. The check allows up to 59 s more for time
        // that passes before the screen renders.
        DisconnectInfoActivity.setConnectedAt(System.currentTimeMillis() - 3_725_000)
        // 6120 bytes shows as 5 and 2048 bytes as 2, so traffic is shown in whole kilobytes
        // rounded down.
        DisconnectInfoActivity.setDownloadBytes(5 * 1024 + 1000)
        DisconnectInfoActivity.setUploadBytes(2048)
        val report = open()
        assertEquals(Locale("", "DE").displayCountry, report.text(R.id.connected_region))
        val (h, m, sec) = listOf(R.id.duration_hr, R.id.duration_min, R.id.duration_sec).map { report.text(it).toInt() }
        assertTrue(h * 3600 + m * 60 + sec - 3725 in 0..59 && m < 60 && sec < 60)
        assertEquals(listOf("5", "2"), listOf(R.id.trans_download, R.id.trans_upload).map { report.text(it) })
        assertEquals(1, report.findViewById<ViewGroup>(R.id.AdMobAdView).childCount)
        report.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(report).resultCode)
        // The auto code shows the Best region string instead of a country name.
        AppPrefs.region = RegionItem.autoCode
        assertEquals(report.getString(R.string.best_region), open().text(R.id.connected_region))
    }

    @Test
    fun internalAdLogsAndPromotesAndHidesWhenRecentlyShown() {
        val report = open()
        val ad = report.slot.getChildAt(0) as InternalAdLayout
        assertTrue(logged("internal_ad_impress"))
        ad.performClick()
        assertEquals("market", shadowOf(report).nextStartedActivity.data!!.scheme)
        assertTrue(logged("internal_ad_click_${ad.getPackageName()}"))
        // A reward earned just now hides the internal ad slot.
        AppPrefs.rewardEarned = System.currentTimeMillis()
        assertEquals(View.GONE, open().slot.visibility)
    }

    @Test
    fun fbBannerFillsTheSlotAndFallsBackToInternalAd() {
        val banner = open(fbBanner = true).slot
        assertEquals(1, banner.childCount)
        assertTrue(banner.findViewById<TextView>(R.id.ad_body).text.startsWith("Ad for placement"))
        // Placement ids are the part after the last | of each native list entry. With every one of
        // them failing, the slot falls back to the internal ad.
        AudienceNetworkAds.failingPlacements.addAll(AdPlacements.getFbNativeList().map { it.substringAfterLast("|") })
        assertTrue(open(fbBanner = true).slot.getChildAt(0) is InternalAdLayout)
    }

    @Test
    fun ratingPromptShowsOnlyOnce() {
        AppPrefs.isRatingPromoted = false
        open()
        // The second open shows no new dialog once the prompt has been shown.
        val prompt = ShadowDialog.getLatestDialog()
        assertTrue(prompt is RatingDialog && prompt.isShowing)
        open()
        assertSame(prompt, ShadowDialog.getLatestDialog())
    }

    @Test
    fun startOpensTheReportOnlyAfterTraffic() {
        val main = Robolectric.buildActivity(Activity::class.java).setup().get()
        // With zero downloaded bytes start() opens nothing; a single byte is enough.
        DisconnectInfoActivity.setDownloadBytes(0)
        DisconnectInfoActivity.start(main, 3)
        assertNull(shadowOf(main).nextStartedActivity)
        DisconnectInfoActivity.setDownloadBytes(1)
        DisconnectInfoActivity.start(main, 3)
        assertEquals(DisconnectInfoActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
