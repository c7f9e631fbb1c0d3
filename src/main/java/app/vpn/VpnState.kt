/*
 * Keeps only the state string from a status update and discards the other arguments.
 */
package app.vpn

class VpnState(uuid : String, state : String, message : String, level : String) {
    var state = ""
        private set

    init {
        this.state = state
    }
}
