/*
 * Reports whether a package is installed, treating a failed package lookup as absent.
 */
package cymevia.internalad

import android.content.pm.PackageManager

fun PackageManager.isAppInstalled(packageName: String): Boolean {
    return try {
        getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
