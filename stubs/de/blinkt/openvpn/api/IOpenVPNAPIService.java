// Stand-in for OpenVPN for Android's API (de.blinkt.openvpn): the API service interface.
package de.blinkt.openvpn.api;

import android.os.*;

public interface IOpenVPNAPIService extends IInterface {
  void a(IOpenVPNStatusCallback cb); // register; it is told the current state at once
  void b(IOpenVPNStatusCallback cb); // unregister
  void j(String uuid); // start the profile
  void m0(); // disconnect
  APIVpnProfile a(String name, boolean editable, String config); // add a profile (new UUID)

  abstract class Stub extends Binder implements IOpenVPNAPIService {
    private static final String DESCRIPTOR = "de.blinkt.openvpn.api.IOpenVPNAPIService";

    public Stub() { attachInterface(this, DESCRIPTOR); }

    @Override public IBinder asBinder() { return this; }

    public static IOpenVPNAPIService a(IBinder b) {
      IInterface local = b == null ? null : b.queryLocalInterface(DESCRIPTOR);
      return local instanceof IOpenVPNAPIService ? (IOpenVPNAPIService) local : null;
    }
  }
}
