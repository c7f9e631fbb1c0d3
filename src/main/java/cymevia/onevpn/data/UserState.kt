package cymevia.onevpn.data

import cymevia.onevpn.OneApplication
import net.grandcentrix.tray.AppPreferences

object UserState {
    /**
     * Answers from a stored flag. The app has no purchase flow, so nothing sets it.
     */
    fun isPremium(): Boolean = AppPreferences(OneApplication.application).getBoolean("isPremium", false)
}
