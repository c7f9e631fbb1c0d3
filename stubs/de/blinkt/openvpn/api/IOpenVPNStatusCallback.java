// Stand-in for OpenVPN for Android's API (de.blinkt.openvpn): the state callback.
package de.blinkt.openvpn.api;

import android.os.*;

public interface IOpenVPNStatusCallback extends IInterface {
  void newStatus(String uuid, String state, String message, String level);

  abstract class Stub extends Binder implements IOpenVPNStatusCallback {
    @Override public IBinder asBinder() { return this; }
  }
}
