package cymevia.onevpn

import android.view.View
import androidx.appcompat.widget.Toolbar
import cymevia.onevpn.data.DataRefresher
import cymevia.onevpn.ui.MainActivity
import io.reactivex.plugins.RxJavaPlugins
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    companion object {
        private lateinit var server: MockWebServer

        @BeforeClass
        @JvmStatic
        fun serve() {
            server = Host.serveServerList()
        }
    }

    @Test
    fun opensOnMainScreen() {
        Host.bindVpnServices()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("One VPN", activity.findViewById<Toolbar>(R.id.toolbar).title)
        assertTrue(activity.findViewById<View>(R.id.mainButton).isShown)
    }

    @Test
    fun startFetchesConfigAndRefreshesList() {
        assertEquals("/servers.csv", server.takeRequest(5, TimeUnit.SECONDS)?.path)
        Host.idleUntil { DataRefresher.servers.blockingFirst().isNotEmpty() }
        val servers = DataRefresher.servers.blockingFirst()
        assertEquals(listOf("US", "DE", "JP"), servers.map { it.region })
        assertTrue(servers.all { it.profile.startsWith("client\n") })
        assertNotNull(RxJavaPlugins.getErrorHandler())
    }
}
