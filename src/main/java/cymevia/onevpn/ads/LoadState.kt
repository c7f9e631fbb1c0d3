package cymevia.onevpn.ads

/**
 * Where an ad unit stands: requested, ready to show, failed, or already shown.
 */
enum class LoadState {
    preparing, loaded, failed, used
}
