/*
 * Builds a side drawer attached to the host activity's toolbar and turns item taps into actions: a
 * feedback email chooser, the market listing, the about screen, a privacy page in a viewer app,
 * and opening or fetching a separate app by package name. setupDrawer builds the drawer and then
 * installs the click listener, which dispatches on each item's numeric identifier. The activity is
 * held only weakly, so each action reads it again and does nothing once it has been collected.
 */
package cymevia.onevpn.ui.widgets

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ShareCompat

import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.DrawerBuilder
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem

import java.lang.ref.WeakReference

import cymevia.onevpn.R
import cymevia.onevpn.launch.isAppInstalled
import cymevia.onevpn.launch.launchApp
import cymevia.onevpn.launch.goToGP
import cymevia.onevpn.ui.AboutActivity
import cymevia.onevpn.ui.SettingActivity

class DrawerMenu(activity: Activity) {

    /**
     * The weak reference stops this helper from keeping the activity alive, and get() returns null
     * after collection, which every caller treats as a reason to skip the action.
     */
    private val activityRef = WeakReference(activity)

    private fun sendFeedback() {
        activityRef.get()?.let { activity ->
            val emailIntent = ShareCompat.IntentBuilder.from(activity)
                    .setType("message/rfc822")
                    .addEmailTo("support@app.example")
                    .setSubject("One VPN Feedback")
                    .setText("Hi One VPN Team: We got some suggestions: ... ")
                    .setChooserTitle("Send Feedback")
            // The chooser lets the user pick among apps that accept the "message/rfc822" type,
            // with recipient, subject and body filled in.
            emailIntent.startChooser()
        }
    }

    private fun openPrivacyPolicy() {
        launchIntent(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://static.example/mobile/web/privacy.html")).apply {
                    // The viewer app is started in its own task rather than on top of this
                    // activity's stack.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
        )
    }

    private fun openQrCodeApp() {
        activityRef.get()?.let { activity ->
            val packageManager = activity.packageManager
            // If the package is installed, launchApp opens it; otherwise goToGP receives the same
            // package name plus a label string.
            if(packageManager.isAppInstalled("qr_code_reader2.qrcode.cymevia.qrcode")) {
                activity.launchApp("qr_code_reader2.qrcode.cymevia.qrcode")
            } else {
                activity.goToGP("qr_code_reader2.qrcode.cymevia.qrcode", "onevpn_menu")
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

    fun setupDrawer(toolbar: Toolbar) {
        activityRef.get()?.let { activity ->
            // Item identifiers are matched in bindDrawerListener
            val drawer = DrawerBuilder().apply {
                withActivity(activity)
                withToolbar(toolbar)
                withHeader(R.layout.drawer_header)
                // Items show in this order (feedback, rate, about, privacy, QR) but carry
                // identifiers 3, 1, 5, 4, 6, and the identifier, not the position, chooses the
                // action.
                addDrawerItems(
                        PrimaryDrawerItem().withName(R.string.menu_feedback).withIcon(FontAwesome.Icon.faw_comment_alt).withIdentifier(3L).withTextColorRes(R.color.text_primary_color),
                        PrimaryDrawerItem().withName(R.string.menu_rate).withIcon(FontAwesome.Icon.faw_thumbs_up1).withIdentifier(1L).withTextColorRes(R.color.text_primary_color),
                        PrimaryDrawerItem().withName(R.string.menu_about).withIcon(FontAwesome.Icon.faw_address_card1).withIdentifier(5L).withTextColorRes(R.color.text_primary_color),
                        PrimaryDrawerItem().withName(R.string.menu_privacy).withIcon(FontAwesome.Icon.faw_key).withIdentifier(4L).withTextColorRes(R.color.text_primary_color),
                        PrimaryDrawerItem().withName(R.string.qr_code_app).withIcon(FontAwesome.Icon.faw_qrcode).withIdentifier(6L).withTextColorRes(R.color.text_primary_color)
                )
            }.build()
            // Makes sure the drawer starts closed right after it is built.
            drawer.closeDrawer()
            // The listener needs the built Drawer so that it can close it after each tap.
            bindDrawerListener(drawer)
        }
    }

    private fun bindDrawerListener(drawer: Drawer) {
        drawer.onDrawerItemClickListener = object : Drawer.OnDrawerItemClickListener {
            override fun onItemClick(view: View?, position: Int, drawerItem: com.mikepenz.materialdrawer.model.interfaces.IDrawerItem<*>): Boolean {
                // An identifier with no branch here does nothing except close the drawer.
                when (drawerItem.identifier) {
                    1L -> openMarketPage()
                    2L -> openSettings()
                    3L -> sendFeedback()
                    4L -> openPrivacyPolicy()
                    5L -> openAbout()
                    6L -> openQrCodeApp()
                }
                drawer.closeDrawer()
                // Returns false so the click is not reported as consumed.
                return false
            }
        }

    }

    private fun openAbout() {
        activityRef.get()?.let { activity ->
            launchIntent(Intent(activity, AboutActivity::class.java))
        }
    }

    private fun launchIntent(intent: Intent) {
        // If the activity has been collected, the intent is dropped without any error.
        activityRef.get()?.startActivity(intent)
    }
}
