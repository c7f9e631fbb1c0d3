package cymevia.onevpn.data.region

import cymevia.onevpn.R
import cymevia.onevpn.data.model.RegionItem
import java.util.Locale

object RegionHelper {
    const val allRegionCode = RegionItem.autoCode

    /**
     * Every region shows the same placeholder flag.
     */
    fun flagResource(code: String): Int = R.drawable.flag_placeholder

    /**
     * The locale of a country code; none for the auto region.
     */
    fun localeFor(code: String): Locale? = if (code == allRegionCode) null else Locale("", code)
}
