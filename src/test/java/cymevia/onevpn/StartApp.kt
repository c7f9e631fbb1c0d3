package cymevia.onevpn

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.ads.MobileAds
import cymevia.onevpn.ui.MainActivity
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVpnService
import java.io.File

/**
 * The app's start under Robolectric, its host here: the application, then the launcher activity.
 * The server list of stubs/servers.csv is served on loopback; -Dtaps=a,b,... taps views by id name
 * or text one after another, opening what each tap starts and handing results back. Each screen's
 * visible texts are printed and it is saved as target/start-N.png. -DfailingUnits=a,b,... makes those
 * AdMob units fail to load. It asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp")
class StartApp {
    companion object {
        private val server = MockWebServer()

        @BeforeClass
        @JvmStatic
        fun serve() {
            server.enqueue(MockResponse().setBody(File("stubs/servers.csv").readText()).setHeader("ETag", "\"v1\""))
            server.start()
            Host.remoteValues("csv_data_path_v2" to server.url("/servers.csv").toString(),
                *System.getProperty("remote", "").split(";").filter { it.contains("=") }
                    .map { it.substringBefore("=") to it.substringAfter("=") }.toTypedArray())
        }
    }

    @Test
    fun start() {
        Host.bindVpnServices()
        MobileAds.failingUnits.addAll(System.getProperty("failingUnits", "").split(",").filter { it.isNotEmpty() })
        val screens = mutableListOf<ActivityController<out Activity>>(Robolectric.buildActivity(MainActivity::class.java).setup())
        Host.idleUntil(3) { false }
        show(screens.last().get(), 0)
        System.getProperty("taps", "").split(",").filter { it.isNotEmpty() }.forEachIndexed { step, tap ->
            val current = screens.last().get()
            (dialog()?.let { find(it, tap) } ?: find(current.window.decorView, tap))?.performClick() ?: println("== no view '$tap'")
            settle(screens)
            show(screens.last().get(), step + 1)
        }
    }

    /**
     * Opens what the top screen started and hands a finished screen's result back, until nothing
     * moves. A finished screen is paused, stopped and destroyed first, as Android does. The VPN
     * permission screen is answered yes, and stays granted, as on a device.
     */
    private fun settle(screens: MutableList<ActivityController<out Activity>>) {
        while (true) {
            Host.idleUntil(3) { false }
            val top = screens.last().get()
            val intent = shadowOf(top).nextStartedActivity
            if (intent != null) {
                println("== started $intent")
                val target = intent.component?.className
                if (target?.startsWith("cymevia") == true) {
                    screens += Robolectric.buildActivity(Class.forName(target) as Class<Activity>, intent).setup()
                } else if (target == null && intent.action == null) {
                    ShadowVpnService.setPrepareResult(null)
                    shadowOf(top).receiveResult(intent, Activity.RESULT_OK, null)
                }
            } else if (top.isFinishing && screens.size > 1) {
                screens.removeAt(screens.size - 1).pause().stop().destroy()
                shadowOf(screens.last().get()).receiveResult(top.intent, shadowOf(top).resultCode, shadowOf(top).resultIntent)
            } else return
        }
    }

    private fun find(view: View, tap: String): View? {
        val name = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        if (view.isShown && (name == tap || (view as? TextView)?.text?.toString() == tap || view.contentDescription == tap)) {
            var target = view
            while (!target.isClickable && target.parent is View) target = target.parent as View
            return target
        }
        return (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it), tap) } }
    }

    private fun show(activity: Activity, step: Int) {
        val root = activity.window.decorView
        println("== screen $step: ${activity.javaClass.simpleName}")
        texts(root).forEach { println("   $it") }
        dialog()?.let { texts(it).forEach { text -> println("   [dialog] $text") } }
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start-$step.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun dialog() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView

    private fun texts(view: View): List<String> = when {
        !view.isShown -> listOf()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> listOf()
    }
}
