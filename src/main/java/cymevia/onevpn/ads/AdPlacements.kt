/*
 * Holds ad slot strings, each naming an ad network, a format and an identifier, and groups them
 * into fixed ordered lists that callers fetch through getter functions. The lists are built once
 * when the object is first used and are then shared by every caller. Four getters instead return
 * lists held by RemoteConfigHelper, so their contents can differ from call to call.
 */
package cymevia.onevpn.ads

import cymevia.onevpn.config.RemoteConfigHelper

object AdPlacements {
    /**
     * Each constant packs three fields separated by '|': network, then format, then id, so
     * "fb|banner|X" carries network fb, format banner and id X.
     */
    private const val fbBannerA = "fb|banner|YOUR_FB_PLACEMENT_ID_1"
    private const val fbBannerB = "fb|banner|YOUR_FB_PLACEMENT_ID_2"
    private const val fbNativeBannerA = "fb|nativebanner|YOUR_FB_PLACEMENT_ID_9"
    private const val fbNativeA = "fb|native|YOUR_FB_PLACEMENT_ID_10"

    private const val fbNativeBannerB = "fb|nativebanner|YOUR_FB_PLACEMENT_ID_11"
    private const val fbNativeB = "fb|native|YOUR_FB_PLACEMENT_ID_12"
    private const val fbNativeC = "fb|native|YOUR_FB_PLACEMENT_ID_13"

    private const val fbNativeBannerC = "fb|nativebanner|YOUR_FB_PLACEMENT_ID_14"
    private const val fbNativeBannerD = "fb|nativebanner|YOUR_FB_PLACEMENT_ID_15"

    private const val admobBannerA = "admob|banner|YOUR_ADMOB_UNIT_ID_1"
    private const val admobBannerB = "admob|banner|YOUR_ADMOB_UNIT_ID_9"
    private const val admobBannerC = "admob|banner|YOUR_ADMOB_UNIT_ID_10"

    private const val fbNativeD = "fb|native|YOUR_FB_PLACEMENT_ID_16"

    private const val admobNativeA = "admob|native|YOUR_ADMOB_UNIT_ID_11"
    private const val admobNativeB = "admob|native|YOUR_ADMOB_UNIT_ID_12"
    private const val admobNativeC = "admob|native|YOUR_ADMOB_UNIT_ID_13"

    private const val admobNativeD = "admob|native|YOUR_ADMOB_UNIT_ID_14"
    private const val admobNativeE = "admob|native|YOUR_ADMOB_UNIT_ID_15"
    private const val admobNativeF = "admob|native|YOUR_ADMOB_UNIT_ID_16"

    private const val admobRewardA = "admob|reward|YOUR_ADMOB_UNIT_ID_17"

    /**
     * Order is kept as written and entries may repeat: admobBannerA sits at index 2 and again at
     * index 5, so anyone walking this six-entry list meets it twice.
     */
    private val bannerListA: List<String> = listOf(admobBannerB,
            fbNativeBannerA,
            admobBannerA, fbBannerB, fbBannerA, admobBannerA)

    private val bannerListB: List<String> = listOf(admobBannerC,
            fbNativeD,
            admobBannerA, fbBannerB, fbBannerA, admobBannerA)

    /**
     * Holds the same entries as bannerListA plus fbNativeA at index 1, with fbNativeBannerA moved
     * to index 3, giving seven entries.
     */
    private val bannerListC: List<String> = listOf(admobBannerB,
            fbNativeA,
            admobBannerA, fbNativeBannerA, fbBannerB, fbBannerA, admobBannerA)

    /**
     * A one-entry list, so a caller that walks it has only a single slot to try.
     */
    private val fbBannerList: List<String> = listOf(fbNativeBannerB)

    private val admobNativeList: List<String> = listOf(admobNativeA,
            fbNativeB,
            admobNativeB)

    private val admobNativeListB: List<String> = listOf(admobNativeD,
            fbNativeC,
            admobNativeC)

    private val fbNativeList: List<String> = listOf(fbNativeBannerC)

    /**
     * Mixes formats: a nativebanner entry sits between two admob native entries.
     */
    private val admobNativeListC: List<String> = listOf(admobNativeF,
            fbNativeBannerD,
            admobNativeE)

    private val admobRewardList: List<String> = listOf(admobRewardA)

    /**
     * Each call returns the same list instance rather than a new one, typed as a read-only List.
     */
    fun getAdmobNativeList(): List<String> {
        return admobNativeList
    }

    fun getAdmobNativeListB(): List<String> {
        return admobNativeListB
    }

    fun getBannerListA(): List<String> {
        return bannerListA
    }

    fun getBannerListC(): List<String> {
        return bannerListC
    }

    fun getBannerListB(): List<String> {
        return bannerListB
    }

    fun getFbBannerList(): List<String> {
        return fbBannerList
    }

    /**
     * These four getters read RemoteConfigHelper on every call and cache nothing, so they return
     * whatever that helper holds at the time of the call.
     */
    fun getConfigListA(): List<String> {
        return RemoteConfigHelper.mainpageAlterIds
    }

    fun getConfigListB(): List<String> {
        return RemoteConfigHelper.mainpageIds
    }

    fun getConfigListC(): List<String> {
        return RemoteConfigHelper.mainpageLargeIds
    }

    fun getConfigListD(): List<String> {
        return RemoteConfigHelper.mainpageUpperIds
    }

    fun getFbNativeList(): List<String> {
        return fbNativeList
    }

    fun getAdmobRewardList(): List<String> {
        return admobRewardList
    }

    fun getAdmobNativeListC(): List<String> {
        return admobNativeListC
    }
}
