/*
 * Checks the conditional download of the server list against a MockWebServer with two queued
 * replies: a 200 carrying ETag and Last-Modified, then a 304. One test walks through startup, a
 * revalidation, and a failed request after the server stops, and checks each time that the list
 * stays the same.
 */
package cymevia.onevpn

import cymevia.onevpn.config.AppPrefs
import cymevia.onevpn.data.DataRefresher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DataRefresherTest {
    companion object {
        private val server = MockWebServer()
        private const val modified = "Wed, 16 Dec 2026 10:00:00 GMT"

        @BeforeClass
        @JvmStatic
        fun serve() {
            server.enqueue(MockResponse().setBody(File("stubs/servers.csv").readText())
                .setHeader("ETag", "\"v1\"").setHeader("Last-Modified", modified))
            // Replies are served in order, so the second request, which is the test's first
            // refresh, gets the 304.
            server.enqueue(MockResponse().setResponseCode(304))
            server.start()
            Host.remoteValues("csv_data_path_v2" to server.url("/servers.csv").toString())
        }
    }

    private fun request() = server.takeRequest(5, TimeUnit.SECONDS)!!

    private fun refreshed(): List<String> {
        // skip(1) drops the value the BehaviorSubject replays at once, so only the value after
        // this refresh is awaited.
        val next = DataRefresher.servers.skip(1).test()
        DataRefresher.refresh()
        return next.awaitCount(1).values().single().map { it.region }
    }

    @Test
    fun keepsListOn304AndFailure() {
        val regions = listOf("US", "DE", "JP")
        // The start's refresh gets the 200.
        assertNull(request().getHeader("If-None-Match"))
        Host.idleUntil { DataRefresher.servers.blockingFirst().isNotEmpty() }
        assertEquals(regions, DataRefresher.servers.blockingFirst().map { it.region })
        assertTrue(DataRefresher.servers.blockingFirst().all { it.profile.startsWith("client\n") })

        assertEquals(regions, refreshed())
        request().run {
            assertEquals("\"v1\"", getHeader("If-None-Match"))
            assertEquals(modified, getHeader("If-Modified-Since"))
        }
        // With the server shut down the call fails, and onFailure still re-emits the cached list.
        server.shutdown()
        assertEquals(regions, refreshed())
        // Neither the 304 nor the failure cleared the stored ETag.
        assertEquals("\"v1\"", AppPrefs.eTag)
    }
}
