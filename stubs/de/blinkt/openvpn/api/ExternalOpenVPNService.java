// Stand-in for OpenVPN for Android's API (de.blinkt.openvpn): the service bound for IOpenVPNAPIService.
package de.blinkt.openvpn.api;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import de.blinkt.openvpn.core.VpnEngine;

public class ExternalOpenVPNService extends Service {
  @Override public IBinder onBind(Intent intent) { return VpnEngine.apiBinder(); }
}
