// View properties that the Kotlin Android Extensions plugin generated for this layout; the plugin does not run in this build.
package kotlinx.android.synthetic.main.activity_about

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import cymevia.onevpn.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.version: TextView get() = findViewById(R.id.version)
