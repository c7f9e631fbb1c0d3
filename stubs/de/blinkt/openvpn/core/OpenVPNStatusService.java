// Stand-in for OpenVPN for Android's engine (de.blinkt.openvpn): the status service.
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Each bind returns a new binder delegating to VpnEngine.
 */
public class OpenVPNStatusService extends Service {
  @Override
  public IBinder onBind(Intent intent) {
    return new IServiceStatus.Stub() {
      @Override public void registerStatusCallback(IStatusCallbacks cb) { VpnEngine.addStatusCallback(cb); }
      @Override public void unregisterStatusCallback(IStatusCallbacks cb) { VpnEngine.statusCallbacks.remove(cb); }
    };
  }
}
