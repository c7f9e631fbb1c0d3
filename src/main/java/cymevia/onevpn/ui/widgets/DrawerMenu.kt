package cymevia.onevpn.ui.widgets

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.core.app.n

import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import com.mikepenz.materialdrawer.b_2
import com.mikepenz.materialdrawer.c_2
import com.mikepenz.materialdrawer.i.h_2

import java.lang.ref.WeakReference

import cymevia.onevpn.R
import cymevia.onevpn.utils.isAppInstalled
import cymevia.onevpn.utils.launchApp
import cymevia.onevpn.utils.openInGooglePlay
import cymevia.onevpn.ui.AboutActivity
import cymevia.onevpn.ui.SettingActivity

/**
 * Holds the activity only weakly, so every action below silently does nothing once the activity
 * has been collected.
 */
class DrawerMenu(activity: Activity) {

    private val activityRef = WeakReference(activity)

    companion object
    private fun sendFeedback() {
        activityRef.get()?.let { activity ->
            val emailIntent = n.a(activity)
                    .c("message/rfc822")
                    .a("support@app.example")
                    .b("One VPN Feedback")
                    .b("Hi One VPN Team: We got some suggestions: ... " as CharSequence)
                    .a("Send Feedback" as CharSequence)
            emailIntent.c()
        }
    }

    private fun openPrivacyPolicy() {
        launchIntent(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://static.example/mobile/web/privacy.html")).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
        )
    }

    private fun openQrCodeApp() {
        activityRef.get()?.let { activity ->
            val packageManager = activity.packageManager
            // The same package name is checked, launched if installed, and otherwise opened in the
            // store.
            if(isAppInstalled(packageManager, "qr_code_reader2.qrcode.cymevia.qrcode")) {
                launchApp(activity, "qr_code_reader2.qrcode.cymevia.qrcode")
            } else {
                openInGooglePlay(activity, "qr_code_reader2.qrcode.cymevia.qrcode", "onevpn_menu")
            }
        }
    }

    private fun openMarketPage() {
        launchIntent(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=cymevia.onevpn")).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
        )
    }

    private fun openSettings() {
        activityRef.get()?.let { activity ->
            launchIntent(Intent(activity, SettingActivity::class.java))
        }
    }

    /**
     * Does nothing if the activity is already gone, so no drawer or listener is set up.
     */
    fun setupDrawer(toolbar: Toolbar) {
        activityRef.get()?.let { activity ->
            // Item identifiers are matched in bindDrawerListener
            val drawer = c_2().apply {
                a(activity)
                a(toolbar)
                d(R.layout.drawer_header)
                a(
                        h_2().b(R.string.menu_feedback).a(FontAwesome.Icon.faw_comment_alt).b(3L).a(R.color.text_primary_color),
                        h_2().b(R.string.menu_rate).a(FontAwesome.Icon.faw_thumbs_up1).b(1L).a(R.color.text_primary_color),
                        h_2().b(R.string.menu_about).a(FontAwesome.Icon.faw_address_card1).b(5L).a(R.color.text_primary_color),
                        h_2().b(R.string.menu_privacy).a(FontAwesome.Icon.faw_key).b(4L).a(R.color.text_primary_color),
                        h_2().b(R.string.qr_code_app).a(FontAwesome.Icon.faw_qrcode).b(6L).a(R.color.text_primary_color)
                )
            }.a()
            drawer.a()
            bindDrawerListener(drawer)
        }
    }

    private fun bindDrawerListener(drawer: b_2) {
        drawer.a(object : b_2.b_3 {
            override fun a(view: View?, position: Int, drawerItem: com.mikepenz.materialdrawer.i.i.c_2<*>): Boolean {
                // Identifiers are the ones set in setupDrawer; an identifier not listed here takes
                // no action, but the drawer call below still runs.
                when (drawerItem.c()) {
                    1L -> openMarketPage()
                    2L -> openSettings()
                    3L -> sendFeedback()
                    4L -> openPrivacyPolicy()
                    5L -> openAbout()
                    6L -> openQrCodeApp()
                }
                drawer.a()
                return false
            }
        })

    }

    private fun openAbout() {
        activityRef.get()?.let { activity ->
            launchIntent(Intent(activity, AboutActivity::class.java))
        }
    }

    /**
     * With no live activity the intent is dropped without error.
     */
    private fun launchIntent(intent: Intent) {
        activityRef.get()?.startActivity(intent)
    }
}
