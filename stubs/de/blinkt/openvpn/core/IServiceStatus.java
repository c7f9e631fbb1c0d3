// Stand-in for OpenVPN for Android's engine (de.blinkt.openvpn): the status service interface.
package de.blinkt.openvpn.core;

import android.os.*;

public interface IServiceStatus extends IInterface {
  void registerStatusCallback(IStatusCallbacks cb); // while connected it gets the byte counts at once
  void unregisterStatusCallback(IStatusCallbacks cb);

  abstract class Stub extends Binder implements IServiceStatus {
    private static final String DESCRIPTOR = "de.blinkt.openvpn.core.IServiceStatus";

    public Stub() { attachInterface(this, DESCRIPTOR); }

    @Override public IBinder asBinder() { return this; }

    public static IServiceStatus asInterface(IBinder b) {
      IInterface local = b == null ? null : b.queryLocalInterface(DESCRIPTOR);
      return local instanceof IServiceStatus ? (IServiceStatus) local : null;
    }
  }
}
