/*
 * Gives the Robolectric tests their environment through four helpers. They provide service
 * bindings that bindService can resolve, remote-config values passed through a system property, a
 * main-looper pump that waits on a condition, and a loopback server for the server list. The
 * helpers keep no fields of their own.
 */
package cymevia.onevpn

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import de.blinkt.openvpn.api.ExternalOpenVPNService
import de.blinkt.openvpn.api.IOpenVPNAPIService
import de.blinkt.openvpn.core.OpenVPNStatusService
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * What Android does for the app here: binds the stand-in VPN services, and names the file that
 * the remote-config stand-in reads.
 */
object Host {
    fun bindVpnServices() {
        val app = RuntimeEnvironment.getApplication()
        val api = Intent(IOpenVPNAPIService::class.java.name).setPackage(app.packageName)
        val status = Intent(app, OpenVPNStatusService::class.java)
        // Robolectric hands the registered binder to any bindService call matching this intent.
        // The API intent matches by action within the app's own package, and the status intent
        // matches by explicit component.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(api,
            ComponentName(app, ExternalOpenVPNService::class.java),
            Robolectric.setupService(ExternalOpenVPNService::class.java).onBind(api))
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(status,
            ComponentName(app, OpenVPNStatusService::class.java),
            Robolectric.setupService(OpenVPNStatusService::class.java).onBind(status))
    }

    fun remoteValues(vararg values: Pair<String, String>) {
        val file = File.createTempFile("remote", ".properties")
        file.writeText(values.joinToString("\n") { "${it.first}=${it.second}" })
        // Each call writes a new file and repoints the property, so values from an earlier call
        // are dropped rather than merged.
        System.setProperty("remote.config.file", file.path)
    }

    /**
     * Runs the main looper until the condition holds, letting background work finish.
     */
    fun idleUntil(seconds: Long = 5, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        // The condition is checked before idling, so a condition that already holds returns at
        // once. The loop also ends at the timeout, 5 seconds by default, without failing.
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The short sleep lets work on other threads, such as OkHttp callbacks, progress
            // between looper turns.
            Thread.sleep(20)
        }
    }

    /**
     * Serves stubs/servers.csv on loopback for every request and points csv_data_path_v2 at it.
     */
    fun serveServerList(): MockWebServer = MockWebServer().apply {
        val csv = File("stubs/servers.csv").readText()
        setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(csv)
        })
        start()
        remoteValues("csv_data_path_v2" to url("/servers.csv").toString())
    }
}
