/*
 * Reads install metadata to tell whether this app is freshly installed or at least a day old, and
 * whether another package is present.
 */
package cymevia.onevpn.launch

import android.content.pm.PackageManager

fun PackageManager.isNewInstall(): Boolean {
  return try {
    val pInfo = getPackageInfo("cymevia.onevpn", 0)
    val updated = pInfo.lastUpdateTime
    val installed = pInfo.firstInstallTime
    // Counts as new when no update time is recorded or it equals the first-install time.
    updated <= 0 || updated == installed
  } catch (e: PackageManager.NameNotFoundException) {
    e.printStackTrace()
    false
  }
}

fun PackageManager.isOneDayOld(): Boolean {
  try {
    val pInfo = getPackageInfo("cymevia.onevpn", 0)
    // 24*60*60*1000 = 86,400,000 ms fits in Int and is widened to Long for the comparison.
    return (System.currentTimeMillis() - pInfo.firstInstallTime) >= 24 * 60 * 60 * 1000
  } catch (e: PackageManager.NameNotFoundException) {
    e.printStackTrace()
    return false
  }
}

fun PackageManager.isAppInstalled(packageName: String): Boolean {
  return try {
    getPackageInfo(packageName, 0)
    true
  } catch (e: PackageManager.NameNotFoundException) {
    false
  }
}
