// Stand-in for OpenVPN for Android's API (de.blinkt.openvpn): a VPN profile.
package de.blinkt.openvpn.api;

public class APIVpnProfile {
  public String mUUID;

  public APIVpnProfile(String uuid, String name, boolean userEditable) { mUUID = uuid; }
}
