/*
 * Lists the kinds of VPN failure. Each constant's error() builds a new Error with a fixed message,
 * which VpnHelper passes to Rx emitters through onError.
 */
package app.vpn

enum class VpnError {
    PERMISSION {
        override fun error(): Error = Error("Failed to get VPN permission")
    },
    SERVICE_BIND_ERROR {
        override fun error(): Error = Error("Failed to bind VPN Service")
    },
    CONN_ERROR {
        override fun error(): Error = Error("Failed to connect")
    },
    STATE_ERROR {
        override fun error(): Error = Error("State error")
    },
    NO_PROFILE {
        override fun error(): Error = Error("No profile")
    };

    abstract fun error(): Error
}
