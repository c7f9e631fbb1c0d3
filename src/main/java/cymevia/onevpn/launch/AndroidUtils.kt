/*
 * Extension helpers that name the current process, open another app or its store page by package
 * name, and hide views.
 */
package cymevia.onevpn.launch

import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Process
import android.view.View

/**
 * Looks up this process by pid; for a name like "cymevia.onevpn:vpn" it returns "vpn", otherwise
 * "Main", and "" if no entry matches.
 */
fun Context.getProcessNameExt() = (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
  .runningAppProcesses.find { it.pid == Process.myPid() }?.processName?.run {
    if (contains(":")) split(":")[1]
    else "Main"
  } ?: ""

/**
 * A null utm source is passed on as an empty string.
 */
fun Context.promoteOrLaunch(packageName: String, utmSource: String?) {
  if (packageManager.isAppInstalled(packageName)) {
    launchApp(packageName)
  } else {
    goToGP(packageName, utmSource?: "")
  }
}

fun Context.launchApp(pkgName: String) {
  val launchApp = packageManager.getLaunchIntentForPackage(pkgName)
  // A null launch intent or a failed start does nothing.
  if (launchApp != null) {
    try {
      startActivity(launchApp)
    } catch (ignored: Exception) {
    }
  }
}

fun Context.goToGP(pkgName: String, utmSource: String) {
  try {
    // The market scheme is tried first; if no activity can handle it, the same details page opens
    // as a web URL.
    startActivity(Intent(
        Intent.ACTION_VIEW,
        Uri.parse("market://details?id=$pkgName&referrer=utm_source%3D$utmSource")))
  } catch (e: ActivityNotFoundException) {
    startActivity(Intent(
        Intent.ACTION_VIEW,
        Uri.parse("https://play.google.com/store/apps/details?id=$pkgName&referrer=utm_source%3D$utmSource")))
  }
}

fun View.hide() {
  visibility = View.GONE
}
