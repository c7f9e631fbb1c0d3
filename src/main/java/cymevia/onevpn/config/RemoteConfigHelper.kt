/*
 * Sets up Firebase and reads Remote Config values for ad toggles, ad unit id lists, a data path
 * and package names. initFirebase sets up the default Firebase app that every
 * FirebaseRemoteConfig.getInstance call here relies on. fetchRemoteConfig fetches and activates
 * new values in the background. Each getter reads the active config on every call and substitutes
 * a built-in default when a string value is empty.
 */
package cymevia.onevpn.config

import android.text.TextUtils
import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import cymevia.onevpn.OneApplication
import cymevia.onevpn.ads.AdPlacements

object RemoteConfigHelper {
    fun fetchRemoteConfig() {
        val instance = FirebaseRemoteConfig.getInstance()
        instance.fetchAndActivate().addOnCompleteListener(RemoteConfigFetchListener)
    }

    /**
     * Only logs once the fetch finishes, whether it succeeded or not. The getters see fetched
     * values once they are activated.
     */
    private object RemoteConfigFetchListener : OnCompleteListener<Boolean> {
        override fun onComplete(task: Task<Boolean>) {
            Log.d("RemoteConfig", "remote config updated ${isLaunchAdEnabled()}")
        }
    }

    fun initFirebase() {
        val instance = OneApplication.application
        FirebaseApp.initializeApp(instance)
    }

    // Defaults to enabled while the key has no value.
    fun isLaunchAdEnabled(): Boolean {
        // An empty string covers both an unset key and an empty value; otherwise getBoolean parses
        // the same key.
        val launchAdEnabled = FirebaseRemoteConfig.getInstance().getString("isLaunchAdEnabled")
        if (TextUtils.isEmpty(launchAdEnabled)) {
            return true
        }
        return FirebaseRemoteConfig.getInstance()
            .getBoolean("isLaunchAdEnabled")
    }

    /**
     * Boolean keys here read false when no value is set, because Remote Config returns false for a
     * boolean that has no value.
     */
    fun isReportPageFbBannerEnabled(): Boolean {
        return FirebaseRemoteConfig.getInstance()
            .getBoolean("android_reportpage_fbbanner_enabled")
    }

    fun isSplashDisabled(): Boolean {
        return FirebaseRemoteConfig.getInstance()
            .getBoolean("disable_splash")
    }

    fun getCsvDataPath(): String {
        val key = "csv_data_path_v2"
        val path = FirebaseRemoteConfig.getInstance().getString(key)
        // An empty value falls back to the built-in path.
        return if (path.isEmpty()) "https://storage.example/list/host_lite_monkey.csv" else path
    }

    val redDotId: String
        get() = FirebaseRemoteConfig.getInstance().getString("red_dot_id")

    val internalPackage: String
        get() {
            val path = FirebaseRemoteConfig.getInstance().getString("internal_package")
            return if (path.isEmpty()) "radio.tunein.fm.mytuner.go.radioone" else path
        }

    
    /**
     * Comma-separated ids are split without trimming, so "a, b" yields ["a", " b"]. An empty value
     * falls back to the matching AdPlacements list, as in the three getters below.
     */
    val mainpageUpperIds: List<String>
        get() {
            val key = "android_mainpage_upper_ids"
            val idsConfig = FirebaseRemoteConfig.getInstance().getString(key)
            return if (idsConfig.isEmpty()) AdPlacements.getFbBannerList() else idsConfig.split(
                ","
            )
        }
    val mainpageLargeIds: List<String>
        get() {
            val key = "android_mainpage_large_ids"
            val idsConfig = FirebaseRemoteConfig.getInstance().getString(key)
            return if (idsConfig.isEmpty()) AdPlacements.getBannerListC() else idsConfig.split(
                ","
            )
        }
    val mainpageIds: List<String>
        get() {
            val key = "android_mainpage_ids"
            val idsConfig = FirebaseRemoteConfig.getInstance().getString(key)
            return if (idsConfig.isEmpty()) AdPlacements.getBannerListA() else idsConfig.split(
                ","
            )
        }
    val mainpageAlterIds: List<String>
        get() {
            val key = "android_mainpage_alter_ids"
            val idsConfig = FirebaseRemoteConfig.getInstance().getString(key)
            return if (idsConfig.isEmpty()) AdPlacements.getBannerListB() else idsConfig.split(
                ","
            )
        }

    val rawMorePromote: String
        get() {
            val promote = FirebaseRemoteConfig.getInstance().getString("rawMorePromote")
            // TextUtils.isEmpty also treats null as empty.
            return if (TextUtils.isEmpty(promote)) "com.example.ovpnserver" else promote
        }
}
