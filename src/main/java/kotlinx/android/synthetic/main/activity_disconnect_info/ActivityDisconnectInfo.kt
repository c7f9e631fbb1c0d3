// View properties that the Kotlin Android Extensions plugin generated for this layout; the plugin does not run in this build.
package kotlinx.android.synthetic.main.activity_disconnect_info

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import cymevia.onevpn.R

/**
 * Each property runs findViewById on every read, so it finds the view only once the activity's
 * content is set. Repeated reads repeat the tree search.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
/**
 * The return type is non-null, so a layout lacking this id makes the read throw a
 * NullPointerException rather than give null.
 */
val Activity.interalAdView: FrameLayout get() = findViewById(R.id.interalAdView)
val Activity.internal_container: FrameLayout get() = findViewById(R.id.internal_container)
val Activity.AdMobAdView: FrameLayout get() = findViewById(R.id.AdMobAdView)
val Activity.region_flag2: ImageView get() = findViewById(R.id.region_flag2)
val Activity.connected_region: TextView get() = findViewById(R.id.connected_region)
/**
 * The connection duration is split across three TextViews, for hours, minutes and seconds, each
 * set on its own.
 */
val Activity.duration_hr: TextView get() = findViewById(R.id.duration_hr)
val Activity.duration_min: TextView get() = findViewById(R.id.duration_min)
val Activity.duration_sec: TextView get() = findViewById(R.id.duration_sec)
val Activity.trans_download: TextView get() = findViewById(R.id.trans_download)
val Activity.trans_upload: TextView get() = findViewById(R.id.trans_upload)
