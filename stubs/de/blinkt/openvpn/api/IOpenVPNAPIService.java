// Stand-in for OpenVPN for Android's API (de.blinkt.openvpn): the API service interface.
package de.blinkt.openvpn.api;

import android.os.*;

public interface IOpenVPNAPIService extends IInterface {
  void registerStatusCallback(IOpenVPNStatusCallback cb); // it is told the current state at once
  void unregisterStatusCallback(IOpenVPNStatusCallback cb);
  void startProfile(String uuid);
  void disconnect();
  APIVpnProfile addNewVPNProfile(String name, boolean editable, String config); // new UUID

  abstract class Stub extends Binder implements IOpenVPNAPIService {
    private static final String DESCRIPTOR = "de.blinkt.openvpn.api.IOpenVPNAPIService";

    public Stub() { attachInterface(this, DESCRIPTOR); }

    @Override public IBinder asBinder() { return this; }

    public static IOpenVPNAPIService asInterface(IBinder b) {
      IInterface local = b == null ? null : b.queryLocalInterface(DESCRIPTOR);
      return local instanceof IOpenVPNAPIService ? (IOpenVPNAPIService) local : null;
    }
  }
}
