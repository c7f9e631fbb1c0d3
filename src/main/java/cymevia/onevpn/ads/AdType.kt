package cymevia.onevpn.ads

/**
 * The native formats of AdPlacements' network|format|id entries.
 */
enum class AdType(val format: String) {
    NATIVE("native"), NATIVE_BANNER("nativebanner")
}
