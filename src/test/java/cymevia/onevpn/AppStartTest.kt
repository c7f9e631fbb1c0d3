/*
 * Starts MainActivity under Robolectric against a loopback server list and checks that the main
 * screen comes up with its title and a visible main button.
 */
package cymevia.onevpn

import android.view.View
import androidx.appcompat.widget.Toolbar
import cymevia.onevpn.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun serve() {
            Host.serveServerList()
        }
    }

    @Test
    fun opensOnMainScreen() {
        // The bindings are registered before setup(), which runs create, start and resume.
        Host.bindVpnServices()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("One VPN", activity.findViewById<Toolbar>(R.id.toolbar).title)
        assertTrue(activity.findViewById<View>(R.id.mainButton).isShown)
    }
}
