/*
 * Robolectric tests of the region picker. A MockWebServer serves a small region CSV, and serve()
 * puts its URL into remote config. Each test stores a region, opens RegionsActivity and reads the
 * rendered rows, which are a Best region row, the served regions and a trailing ad row. Tapping a
 * region finishes the screen with a ChangeRegion flag, the trailing row starts an app or its store
 * page, and a pull reloads the CSV.
 */
package cymevia.onevpn.ui

import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cymevia.onevpn.Host
import cymevia.onevpn.R
import cymevia.onevpn.config.AppPrefs
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RegionsScreenTest {
    companion object {
        /**
         * One server for the whole class, started once in serve(). Tests share it and the path
         * stored in remote config, so a test that changes the path must set it back.
         */
        private val server = MockWebServer()

        @BeforeClass
        @JvmStatic
        fun serve() {
            server.setDispatcher(object : okhttp3.mockwebserver.Dispatcher() {
                // Every path gets the US and DE rows, and only /more adds a JP row. That extra row
                // is how the refresh test tells a reload from the first load.
                override fun dispatch(request: okhttp3.mockwebserver.RecordedRequest) = MockResponse()
                    .setBody("US,Y2xpZW50\nDE,Y2xpZW50\n" + if (request.path == "/more") "JP,Y2xpZW50\n" else "")
            })
            server.start()
            path("/servers.csv")
        }

        private fun path(path: String) {
            Host.remoteValues("csv_data_path_v2" to server.url(path).toString())
            FirebaseRemoteConfig.getInstance().fetchAndActivate()
        }
    }

    private lateinit var list: RecyclerView

    private fun open(region: String): RegionsActivity {
        AppPrefs.region = region
        val activity = Robolectric.setupActivity(RegionsActivity::class.java)
        list = activity.findViewById(R.id.region_list)
        // Two served regions give four rows: Best region, the two regions and the trailing ad row.
        Host.idleUntil { list.childCount == 4 }
        return activity
    }

    private fun row(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    private fun text(position: Int, id: Int) = row(position).findViewById<TextView>(id)

    /**
     * Row 2 is Germany. Returns the ChangeRegion extra of the result, or false when that extra is
     * missing.
     */
    private fun tapGermany(): Boolean {
        row(2).performClick()
        val activity = list.context as RegionsActivity
        assertTrue(activity.isFinishing)
        return shadowOf(activity).resultIntent.getBooleanExtra("ChangeRegion", false)
    }

    @Test
    fun listsRegionsAndStoresTap() {
        open("auto")
        assertEquals(listOf("Best region", "United States", "Germany", "More Servers ... (ad)"),
            (0..3).map { text(it, R.id.country_name).text.toString() })
        assertEquals(listOf(true, false, false, false), (0..3).map { text(it, R.id.check_box).isShown })
        assertTrue(tapGermany())
        assertEquals("DE", AppPrefs.region)

        // With DE already stored, the same tap still finishes the screen but reports no change.
        open("DE")
        assertTrue(text(2, R.id.check_box).isShown)
        assertFalse(tapGermany())
        assertEquals("DE", AppPrefs.region)
    }

    @Test
    fun trailingRowOpensStoreOrLaunchesApp() {
        val activity = open("US")
        // When the package is not installed, the trailing row opens its store page and leaves both
        // the stored region and the screen as they were.
        row(3).performClick()
        assertEquals("market://details?id=radio.tunein.fm.mytuner.go.radioone&referrer=utm_source%3Dbravevpn",
            shadowOf(activity).nextStartedActivity.dataString)
        assertEquals("US", AppPrefs.region)
        assertFalse(activity.isFinishing)

        val pkg = "radio.tunein.fm.mytuner.go.radioone"
        // Once the package is installed with one activity, the same tap starts an activity instead
        // of opening the store link.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            activities = arrayOf(ActivityInfo().apply { packageName = pkg; name = "$pkg.Start" })
        })
        row(3).performClick()
        assertEquals("vpn.tam.bravevpn.ovpn.openvpn.spider.ui.MainActivity",
            shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun pullRefreshesAndStopsSpinner() {
        val activity = open("auto")
        val layout = activity.findViewById<SwipeRefreshLayout>(R.id.region_refresh_layout)
        path("/more")
        // what the layout does at the end of a pull
        layout.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The /more response adds Japan, so the list grows to five rows and Japan sits at position
        // 3, ahead of the ad row.
        Host.idleUntil { list.childCount == 5 }
        // Restores the default path before the assertions, so a failed check does not leave /more
        // behind for other tests.
        path("/servers.csv")
        assertEquals("Japan", text(3, R.id.country_name).text.toString())
        assertFalse(layout.isRefreshing)
    }
}
