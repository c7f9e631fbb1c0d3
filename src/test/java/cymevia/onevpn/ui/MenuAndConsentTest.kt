/*
 * Covers the navigation drawer, the About and Settings screens, the consent dialog and the red
 * dot. main() binds services, builds MainActivity, runs the looper and clears the started-activity
 * queue, so each check sees only what its own tap starts. find and tap search the view tree by
 * exact text and click the nearest clickable ancestor.
 */
package cymevia.onevpn.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import cymevia.onevpn.Host
import cymevia.onevpn.R
import cymevia.onevpn.config.AppPrefs
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MenuAndConsentTest {
    private fun main(): MainActivity {
        Host.bindVpnServices()
        val main = Robolectric.setupActivity(MainActivity::class.java)
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(main).clearNextStartedActivities()
        return main
    }

    /**
     * The search is depth-first and returns the first TextView whose text matches exactly, or null
     * when none does.
     */
    private fun View.find(text: String): View? = if ((this as? TextView)?.text?.toString() == text) this
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(text) } }

    private fun View.tap(text: String) {
        // Walks up from the match to the first clickable view, since the text view itself may not
        // hold the click listener. With no match, the !! throws a NullPointerException.
        generateSequence(find(text)!!) { it.parent as? View }.first { it.isClickable }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun redDot(main: MainActivity) = main.findViewById<View>(R.id.red_dot).visibility

    @Test
    fun drawerItemsStartTheirActions() {
        val main = main()
        // Taps the item, then reads the next started intent. A tap that starts nothing gives null,
        // and the caller's checks then throw.
        fun started(item: String) = main.window.decorView.tap(item).let { shadowOf(main).nextStartedActivity }
        started("Feedback").let {
            assertEquals(Intent.ACTION_CHOOSER, it.action)
            // The chooser wraps the actual email intent in EXTRA_INTENT, which is where type and
            // recipients are checked.
            val email = it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals("message/rfc822", email.type)
            assertArrayEquals(arrayOf("support@app.example"), email.getStringArrayExtra(Intent.EXTRA_EMAIL))
        }
        assertEquals("market://details?id=cymevia.onevpn", started("Rate us").dataString)
        assertEquals(AboutActivity::class.java.name, started("About").component?.className)
        assertEquals("https://static.example/mobile/web/privacy.html", started("Privacy policy").dataString)
        assertEquals("market://details?id=qr_code_reader2.qrcode.cymevia.qrcode&referrer=utm_source%3Donevpn_menu",
            started("QR code app").dataString)
    }

    @Test
    fun aboutShowsVersionAndSettingsFabShowsSnackbar() {
        val about = Robolectric.setupActivity(AboutActivity::class.java)
        assertEquals("2.0.68", about.findViewById<TextView>(R.id.version).text.toString())
        assertEquals("About", about.supportActionBar!!.title)
        val settings = Robolectric.setupActivity(SettingActivity::class.java)
        settings.findViewById<View>(R.id.fab).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(settings.window.decorView.find("Replace with your own action"))
    }

    @Test
    fun consentAskedUntilAccepted() {
        AppPrefs.isAccepted = false
        val main = main()
        assertNotNull(main.findViewById<View>(R.id.mainButton).find("Tap to connect"))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.window!!.decorView.tap("Accept")
        assertTrue(AppPrefs.isAccepted)
        assertFalse(dialog.isShowing)
        // A second main() after acceptance must not show another dialog, so the count of shown
        // dialogs stays 1.
        main()
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun redDotMarksNewEntryUntilUsed() {
        // red_dot_id is written before fetchAndActivate, so the remote config reads promo7 from
        // the new file.
        Host.remoteValues("red_dot_id" to "promo7")
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
        // An empty clicked-id list makes promo7 count as new, so the dot is visible.
        AppPrefs.redDotClickedIds = listOf()
        val main = main()
        assertEquals(View.VISIBLE, redDot(main))
        main.findViewById<View>(R.id.region_button).performClick()
        // Tapping region_button hides the dot, and a fresh activity keeps it hidden, so the
        // dismissal outlives the activity.
        assertEquals(View.GONE, redDot(main))
        assertEquals(View.GONE, redDot(main()))
    }
}
