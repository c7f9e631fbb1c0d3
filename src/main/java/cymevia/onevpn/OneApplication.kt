package cymevia.onevpn

import android.content.BroadcastReceiver
import android.os.Build
import android.util.Log
import android.webkit.WebView
import b.h.b_2
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.n
import com.mikepenz.iconics.Iconics
import cymevia.onevpn.config.RemoteConfigHelper
import cymevia.onevpn.data.DataRefresher
import cymevia.onevpn.launch.currentProcessName

private object RxErrorHandler: d.a.l.d_2<Throwable> {
    override fun a(throwable: Throwable?) {
        Log.e("RxError", "RxJava unhandled error $throwable")
    }
}

class OneApplication: b_2() {
    init {
        // Assigned at construction so `application` works before onCreate. Reading it before any
        // instance exists throws.
        sApp = this
    }

    override fun onCreate() {
        super.onCreate()
        val processName = currentProcessName(this)
        // Only the process named exactly "Main" runs config, data and SDK setup.
        val isMainProcess = processName == "Main"
        if (Build.VERSION.SDK_INT >= 28) {
            // Each process needs its own WebView data directory on API 28+
            WebView.setDataDirectorySuffix("webview_data_$processName")
        }
        if (isMainProcess) {
            RemoteConfigHelper.instance.initFirebase()
            RemoteConfigHelper.instance.fetchRemoteConfig()
            DataRefresher.instance.refresh()
            AudienceNetworkAds.initialize(this)
            n.a(this, "ca-app-pub-0000000000000000~0000000000")
            Iconics.a(this)
        }
        // Runs in every process, not only the main one.
        d.a.o.a_2.a(RxErrorHandler)
    }

    override fun unregisterReceiver(receiver: BroadcastReceiver?) {
        // Unregistering a receiver that is not registered throws IllegalArgumentException. Here it
        // is printed instead of crashing.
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
