/*
 * Formats as zero-padded yyyy-MM-dd using the default locale and time zone.
 */
package cymevia.onevpn.launch

import java.text.SimpleDateFormat
import java.util.Date

fun Date.getConfigString(): String = SimpleDateFormat("yyyy-MM-dd").format(this)
