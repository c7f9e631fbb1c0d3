/*
 * Sets up process-wide services at application start: the instance is stored for static access,
 * WebView data is split per process, and the config, data, ad and icon libraries start only in the
 * process named Main. A global RxJava error handler logs errors that would otherwise go unhandled.
 */
package cymevia.onevpn

import android.content.BroadcastReceiver
import android.os.Build
import android.util.Log
import android.webkit.WebView
import androidx.multidex.MultiDexApplication
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.MobileAds
import com.mikepenz.iconics.Iconics
import cymevia.onevpn.config.RemoteConfigHelper
import cymevia.onevpn.data.DataRefresher
import cymevia.onevpn.launch.getProcessNameExt

private object RxErrorHandler: io.reactivex.functions.Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        Log.e("RxError", "RxJava unhandled error $throwable")
    }
}

class OneApplication: MultiDexApplication() {
    init {
        // Set in the constructor so that application can be read before onCreate runs; reading it
        // before construction throws.
        sApp = this
    }

    override fun onCreate() {
        super.onCreate()
        val processName = getProcessNameExt()
        val isMainProcess = processName == "Main"
        if (Build.VERSION.SDK_INT >= 28) {
            // Each process needs its own WebView data directory on API 28+
            WebView.setDataDirectorySuffix("webview_data_$processName")
        }
        if (isMainProcess) {
            RemoteConfigHelper.initFirebase()
            RemoteConfigHelper.fetchRemoteConfig()
            DataRefresher.refresh()
            AudienceNetworkAds.initialize(this)
            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000")
            Iconics.init(this)
        }
        // Installed in every process, unlike the setup above.
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(RxErrorHandler)
    }

    override fun unregisterReceiver(receiver: BroadcastReceiver?) {
        // Unregistering a receiver that isn't registered throws IllegalArgumentException; it is
        // printed and swallowed here.
        try {
            super.unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    companion object {
        private lateinit var sApp: OneApplication

        val application: OneApplication
            get() = sApp
    }
}
