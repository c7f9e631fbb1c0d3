/*
 * Adds a wrap-content hint text to the given RelativeLayout, centred horizontally and pinned to
 * the bottom, 40dp above its bottom edge. Each attachTo call adds another TextView.
 */
package cymevia.onevpn.widgets

import android.content.Context
import android.widget.RelativeLayout
import android.widget.TextView
import cymevia.onevpn.R
import cymevia.onevpn.launch.dp2px

/**
 * A hint laid over the main button, saying what a tap does.
 */
class MainButtonOverlay(private val context: Context) {
    fun attachTo(layout: RelativeLayout) {
        val hint = TextView(context).apply { setText(R.string.main_hint) }
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        // The 40dp margin is turned into pixels for the screen's density through dp2px.
        params.bottomMargin = layout.resources.dp2px(40f)
        layout.addView(hint, params)
    }
}
