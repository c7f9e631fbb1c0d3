/*
 * Decides whether a reward was earned within the last 24 hours, using the time in
 * AppPrefs.rewardEarned, and publishes that flag in a holder that refresh recomputes.
 */
package cymevia.onevpn.config

import cymevia.onevpn.launch.StateHolder

object DailyAdGate {
    val state: StateHolder<Boolean>
        get() = readyState
    private val readyState = StateHolder(DailyAdGate.isRecentlyShown())

    private const val ONE_DAY: Long = 24 * 60 * 60 * 1000
    fun isRecentlyShown(): Boolean =
        System.currentTimeMillis() - AppPrefs.rewardEarned <= ONE_DAY

    fun refresh(click: Boolean) {
        if (click) {
            AppPrefs.rewardEarned = System.currentTimeMillis()
        }
        val recentlyShown = isRecentlyShown()
        readyState.value = recentlyShown
    }

}
