// Stand-in for OpenVPN for Android's engine (de.blinkt.openvpn): one log message.
package de.blinkt.openvpn.core;

public class LogItem {}
