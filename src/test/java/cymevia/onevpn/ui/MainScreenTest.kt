/*
 * Drives MainActivity's connect button, VPN permission answers and region changes, reading back
 * the state label and the progress bar. Each test resets VpnEngine, accepts consent, picks the
 * auto region, and waits for a non-empty server list. It then binds services and builds a fresh
 * activity, and tearDown destroys it unless the test already did. Time moves only through idleFor
 * on the main looper's clock, so the wait lengths decide how far a connection gets.
 */
package cymevia.onevpn.ui

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import cymevia.onevpn.Host
import cymevia.onevpn.R
import cymevia.onevpn.config.AppPrefs
import cymevia.onevpn.data.DataRefresher
import cymevia.onevpn.data.model.RegionItem
import de.blinkt.openvpn.core.VpnEngine
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun serve() {
            Host.serveServerList()
        }
    }

    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()
    private val progress get() = activity.findViewById<CircularProgressBar>(R.id.main_progress).progress
    private val state get() = activity.findViewById<TextView>(R.id.vpn_state).text.toString()

    @Before
    fun setUp() {
        VpnEngine.reset()
        AppPrefs.isAccepted = true
        AppPrefs.region = RegionItem.autoCode
        // The list comes from the class-level loopback server, and this wait makes the first
        // connect run with it already loaded.
        Host.idleUntil { DataRefresher.servers.blockingFirst().isNotEmpty() }
        Host.bindVpnServices()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle(300)
    }

    @After
    fun tearDown() {
        if (!activity.isDestroyed) controller.pause().stop().destroy()
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun tap(id: Int) = activity.findViewById<View>(id).performClick()

    // Answers the VPN permission screen that a connect opens
    private fun answerPermission(result: Int) {
        // The connect must have opened an activity for result; otherwise
        // nextStartedActivityForResult is null and the next line throws.
        val asked = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(asked.intent, result, null)
        // 1.5 seconds of looper time after the answer is what lets a granted connect reach
        // CONNECTED with progress 100.
        idle(1500)
    }

    @Test
    fun connectShowsConnectedAndSecondTapOpensReport() {
        tap(R.id.mainButton)
        answerPermission(RESULT_OK)
        assertEquals("CONNECTED", state)
        assertEquals(100f, progress)
        idle(1500)
        tap(R.id.mainButton)
        // A second tap while connected opens DisconnectInfoActivity for a result, and the state
        // drops to NOPROCESS.
        assertEquals(DisconnectInfoActivity::class.java.name,
            shadowOf(activity).nextStartedActivityForResult.intent.component?.className)
        idle(500)
        assertEquals("NOPROCESS", state)
        assertEquals(0f, progress)
    }

    @Test
    fun permissionDenialAndRegionWithoutServerStopTheProgress() {
        tap(R.id.mainButton)
        answerPermission(RESULT_CANCELED)
        assertEquals(0f, progress)
        // After the first attempt is denied, FR is chosen, and even a granted permission must
        // leave the spinner stopped.
        AppPrefs.region = "FR"
        tap(R.id.mainButton)
        answerPermission(RESULT_OK)
        assertEquals(0f, progress)
        assertEquals("NOPROCESS", state)
    }

    @Test
    fun spinnerStopsWhenTheScreenIsDestroyed() {
        tap(R.id.mainButton)
        val bar = activity.findViewById<CircularProgressBar>(R.id.main_progress)
        controller.pause().stop().destroy()
        // Rotation is read after destroy; if the spinner's animation kept running, 300 ms of
        // idling would change it.
        val rotation = bar.rotation
        idle(300)
        assertEquals(rotation, bar.rotation)
    }

    private fun changeRegion(region: String) {
        tap(R.id.region_button)
        val regions = shadowOf(activity).nextStartedActivityForResult
        AppPrefs.region = region
        // A result carrying the ChangeRegion extra leads to a new permission request, which the
        // next line answers.
        shadowOf(activity).receiveResult(regions.intent, RESULT_OK, Intent().putExtra("ChangeRegion", true))
        answerPermission(RESULT_OK)
    }

    @Test
    fun regionChangeReconnectsToTheNewRegionOrFallsBackToConnect() {
        tap(R.id.mainButton)
        answerPermission(RESULT_OK)
        changeRegion("DE")
        assertEquals("CONNECTED", state)
        assertEquals(100f, progress)
        assertEquals("Germany", activity.findViewById<TextView>(R.id.region_button).text.toString())
        // Reads VpnEngine's private fields by reflection; get(null) works only because they are
        // static.
        fun engine(name: String) = VpnEngine::class.java.getDeclaredField(name).apply { isAccessible = true }.get(null)
        assertTrue((engine("configs") as Map<*, *>)[engine("uuid")].toString().contains("1195"))
        // Switching to FR leaves the button back at Connect with progress 0 instead of a
        // connection.
        changeRegion("FR")
        assertEquals(0f, progress)
        assertEquals("Connect", activity.findViewById<TextView>(R.id.main_button_text).text.toString())
    }
}
