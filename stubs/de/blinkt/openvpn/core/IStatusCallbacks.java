// Stand-in for OpenVPN for Android's engine (de.blinkt.openvpn): status callbacks.
package de.blinkt.openvpn.core;

import android.os.*;

/**
 * Its Stub attaches no descriptor, unlike AIDL-generated stubs.
 */
public interface IStatusCallbacks extends IInterface {
  void connectedVPN(String uuid);
  void newLogItem(LogItem item);
  void updateStateString(String state, String message, int resId, ConnectionStatus status);
  void updateByteCount(long bytesIn, long bytesOut);

  abstract class Stub extends Binder implements IStatusCallbacks {
    @Override public IBinder asBinder() { return this; }
  }
}
