package cymevia.onevpn

import cymevia.onevpn.ads.AdPlacements
import cymevia.onevpn.config.RemoteConfigHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {
    private fun fetch(vararg values: Pair<String, String>) {
        Host.remoteValues("other" to "x", *values)
        RemoteConfigHelper.fetchRemoteConfig()
    }

    @Test
    fun defaultsWhenUnsetAndRemoteValuesWhenSet() = with(RemoteConfigHelper) {
        fetch()
        assertTrue(isLaunchAdEnabled())
        assertFalse(isReportPageFbBannerEnabled() || isSplashDisabled())
        assertEquals("", redDotId)
        assertTrue(listOf(getCsvDataPath(), internalPackage, rawMorePromote).none { it.isEmpty() })
        assertEquals(listOf(AdPlacements.getFbBannerList(), AdPlacements.getBannerListC(), AdPlacements.getBannerListA(),
            AdPlacements.getBannerListB()), listOf(mainpageUpperIds, mainpageLargeIds, mainpageIds, mainpageAlterIds))

        fetch("isLaunchAdEnabled" to "false", "android_reportpage_fbbanner_enabled" to "true", "disable_splash" to "1",
            "csv_data_path_v2" to "http://h/l.csv", "red_dot_id" to "r1", "internal_package" to "p.q",
            "rawMorePromote" to "m.n", "android_mainpage_upper_ids" to "fb|banner|a, fb|banner|b",
            "android_mainpage_large_ids" to "l", "android_mainpage_ids" to "m", "android_mainpage_alter_ids" to "n,o")
        assertFalse(isLaunchAdEnabled())
        assertTrue(isReportPageFbBannerEnabled() && isSplashDisabled())
        assertEquals(listOf("http://h/l.csv", "r1", "p.q", "m.n"), listOf(getCsvDataPath(), redDotId, internalPackage, rawMorePromote))
        assertEquals(listOf(listOf("fb|banner|a", " fb|banner|b"), listOf("l"), listOf("m"), listOf("n", "o")),
            listOf(mainpageUpperIds, mainpageLargeIds, mainpageIds, mainpageAlterIds))
    }
}
