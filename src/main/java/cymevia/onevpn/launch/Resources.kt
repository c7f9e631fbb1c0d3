/*
 * Reads screen size in pixels and converts dp to pixels.
 */
package cymevia.onevpn.launch

import android.content.res.Resources

fun Resources.deviceHeight(): Int {
  return this.displayMetrics.heightPixels
}

fun Resources.deviceWidth(): Int {
  return this.displayMetrics.widthPixels
}

fun Resources.dp2px(dp: Float): Int {
  val metrics = Resources.getSystem().displayMetrics
  // Uses the system display density; the +0.5 rounds to nearest, e.g. 10dp at density 2.75 gives
  // 28.0, so 28.
  val px = dp * (metrics.density) + 0.5f
  return px.toInt()
}
