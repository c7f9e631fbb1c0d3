/*
 * Persists app settings and small pieces of state in a Tray AppPreferences store built from the
 * application context. Each property reads or writes its own key on every access with no caching,
 * and returns a fixed default when the key is absent. Lists and maps are flattened to strings
 * before storage: clicked red-dot ids become one comma-joined string, and bad configs become a
 * JSON object.
 */
package cymevia.onevpn.config

import net.grandcentrix.tray.AppPreferences
import cymevia.onevpn.OneApplication
import cymevia.onevpn.data.model.RegionItem
import cymevia.onevpn.launch.getConfigString
import org.json.JSONObject
import java.util.Date

object AppPrefs {

    
    private fun putString(key: String, value: String) {
        prefs.put(key, value)
    }

    /**
     * Falls back to the default both when the key is absent and when the store returns null.
     */
    private fun getString(key: String, defaultValue: String): String {
        return prefs.getString(key, defaultValue)
            ?: defaultValue
    }
    private fun putBoolean(key: String, value: Boolean) {
        prefs.put(key, value)
    }

    private fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return prefs.getBoolean(key, defaultValue)
    }

    /**
     * Reads 0 when the key has never been written.
     */
    var lastSplashDisplayed: Long
        get() {
            return if (!prefs.contains("lastSplashDisplayed")) {
                0
            } else {
                prefs.getLong("lastSplashDisplayed", 0)
            }
        }
        set(value) {
            prefs.put("lastSplashDisplayed", value)
        }
    var eTag: String
        get() {
            return getString("eTag", "")
        }
        set(value) {
            putString("eTag", value)
        }
    var lastModified: String
        get() {
            return getString("lastModified", "")
        }
        set(value) {
            putString("lastModified", value)
        }
    var region: String
        get() {
            // With nothing stored, the region is whatever RegionItem.defaultRegion returns.
            return getString("region", RegionItem.defaultRegion())
        }
        set(value) {
            putString("region", value)
        }

    /**
     * Ids are joined with commas on write and split on commas on read, so an id must not contain a
     * comma to round-trip. For example, ["a", "b"] is stored as "a,b".
     */
    var redDotClickedIds: List<String>
        get() {
            if (!prefs.contains("red_dot_clicked_ids")) return listOf()
            val string = prefs.getString("red_dot_clicked_ids")
            return string?.split(",") ?: listOf()
        }
        set(value) {
            val join = value.joinToString(",")
            prefs.put("red_dot_clicked_ids", join)
        }
    /**
     * DailyAdGate reads this as the time of the last earned reward. The default 0 makes its recent
     * check false.
     */
    var rewardEarned: Long
        get() {
            return prefs.getLong("rewardEarned", 0)
        }
        set(value) {
            prefs.put("rewardEarned", value)
        }
    var isRatingPromoted: Boolean
        get() {
            return getBoolean("isRatingPromoted", false)
        }
        set(v) {
            putBoolean("isRatingPromoted", v)
        }
    var isTopBannerAdClicked: Boolean
        get() {
            return getBoolean("isTopBannerAdClicked_v2", false)
        }
        set(v) {
            putBoolean("isTopBannerAdClicked_v2", v)
        }
    var isAccepted: Boolean
        get() {
            return getBoolean("isAccepted", false)
        }
        set(v) {
            putBoolean("isAccepted", v)
        }
    var lastLaunchInterDisplayed: Long
        get() {
            // The contains check returns 0 for an unset key before getLong is reached.
            return if (!prefs.contains("lastLaunchInterDisplayed")) {
                0L
            } else {
                prefs.getLong("lastLaunchInterDisplayed", lastSplashDisplayed)
            }
        }
        set(value) {
            prefs.put("lastLaunchInterDisplayed", value)
        }
    /**
     * Stored as a JSON object mapping each key to an array of strings. With nothing stored, it
     * returns today's getConfigString key with an empty list.
     */
    var badConfigs: Map<String, List<String>>
        get() {
            if (!prefs.contains("badConfigs")) {
                return mapOf(Date().getConfigString() to listOf())
            } else {
                // Builds a new map on every read; for example, stored {"k":["a","b"]} becomes key
                // k with the list [a, b].
                val ret = mutableMapOf<String, List<String>>()
                val map = prefs.getString("badConfigs")
                val container = JSONObject(map)
                val keys = container.keys()
                while (keys.hasNext()) {
                    val next = keys.next()
                    val list = mutableListOf<String>()
                    val jsonArray = container.optJSONArray(next)
                    for (i in 0 until jsonArray.length()) {
                        val optString = jsonArray.optString(i)
                        list += optString
                    }
                    ret[next] = list
                }
                return ret
            }
        }
        set(value) {
            // JSONObject turns each list value into a JSON array. The whole stored object is
            // replaced on each write, so callers pass the full map.
            val json = JSONObject(value)
            prefs.put("badConfigs", json.toString())
        }
    /**
     * Initialized when the object is first used, before any accessor can run.
     */
    private val prefs = AppPreferences(OneApplication.application)
}
