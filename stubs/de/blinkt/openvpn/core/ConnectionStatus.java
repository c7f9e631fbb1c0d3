// Stand-in for OpenVPN for Android's engine (de.blinkt.openvpn): connection levels.
package de.blinkt.openvpn.core;

public enum ConnectionStatus {
  LEVEL_CONNECTED,
  LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
  LEVEL_NOTCONNECTED,
  LEVEL_AUTH_FAILED
}
