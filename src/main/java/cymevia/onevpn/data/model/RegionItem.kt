package cymevia.onevpn.data.model

import cymevia.onevpn.OneApplication
import cymevia.onevpn.R
import cymevia.onevpn.data.region.RegionHelper

/**
 * A region of the server list by its country code; autoCode stands for any region.
 */
class RegionItem {
    var code = ""

    val flagResId: Int
        get() = RegionHelper.flagResource(code)

    val name: String
        get() = RegionHelper.localeFor(code)?.displayCountry
            ?: OneApplication.application.getString(R.string.best_region)

    companion object {
        const val autoCode = "auto"

        fun defaultRegion() = autoCode
    }
}
