// Stand-in for OpenVPN for Android's engine (de.blinkt.openvpn): state shared by both services, on the main looper.
package de.blinkt.openvpn.core;

import android.os.*;
import de.blinkt.openvpn.api.*;
import java.util.*;
import java.util.concurrent.*;

/**
 * Fakes a VPN connection in memory. Starting a stored profile reports CONNECTING, then after 500
 * ms CONNECTED, and every second after that adds 2048, 2560, 3072 or 3584 bytes in (cycling) and
 * 1024 out to status callbacks. An unknown profile reports AUTH_FAILED and goes idle silently.
 * Bumping session stops pending ticks.
 */
public final class VpnEngine {
  static final Map<String, String> configs = new HashMap<>(); // uuid -> config
  static final CopyOnWriteArrayList<IOpenVPNStatusCallback> stateCallbacks = new CopyOnWriteArrayList<>();
  static final CopyOnWriteArrayList<IStatusCallbacks> statusCallbacks = new CopyOnWriteArrayList<>();
  static String state = "NOPROCESS", uuid = "";
  static long bytesIn, bytesOut;
  static int ticks, session; // session: bumped so stale posts do nothing

  private VpnEngine() {}

  /** Forgets profiles and callbacks and goes idle (for tests). */
  public static void reset() {
    session++;
    configs.clear(); stateCallbacks.clear(); statusCallbacks.clear();
    state = "NOPROCESS"; uuid = "";
    bytesIn = bytesOut = 0;
  }

  public static IBinder apiBinder() {
    return new IOpenVPNAPIService.Stub() {
      @Override public void registerStatusCallback(IOpenVPNStatusCallback cb) {
        if (cb == null) return;
        stateCallbacks.addIfAbsent(cb);
        report(cb, state);
      }
      @Override public void unregisterStatusCallback(IOpenVPNStatusCallback cb) { stateCallbacks.remove(cb); }
      @Override public void startProfile(String id) { start(id); }
      @Override public void disconnect() { session++; setState("NOPROCESS"); }
      @Override public APIVpnProfile addNewVPNProfile(String name, boolean editable, String config) {
        String id = UUID.randomUUID().toString();
        configs.put(id, config);
        return new APIVpnProfile(id, name, editable);
      }
    };
  }

  static void addStatusCallback(IStatusCallbacks cb) {
    if (cb == null) return;
    statusCallbacks.addIfAbsent(cb);
    if (state.equals("CONNECTED")) cb.updateByteCount(bytesIn, bytesOut);
  }

  private static void start(String id) {
    final int s = ++session;
    uuid = id == null ? "" : id;
    if (!configs.containsKey(id)) {
      setState("AUTH_FAILED");
      state = "NOPROCESS"; // idle again, without a second report
      return;
    }
    bytesIn = bytesOut = ticks = 0;
    setState("CONNECTING");
    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
      @Override public void run() {
        if (s != session) return;
        boolean first = !state.equals("CONNECTED");
        if (!first) {
          bytesIn += 2048 + 512 * (ticks++ % 4);
          bytesOut += 1024;
        }
        state = "CONNECTED"; // before reports: callbacks registered now get counts
        for (IStatusCallbacks cb : statusCallbacks) cb.updateByteCount(bytesIn, bytesOut);
        if (first) setState(state);
        new Handler(Looper.getMainLooper()).postDelayed(this, 1000);
      }
    }, 500);
  }

  private static void setState(String newState) {
    state = newState;
    for (IOpenVPNStatusCallback cb : stateCallbacks) report(cb, newState);
  }

  private static void report(IOpenVPNStatusCallback cb, String s) {
    ConnectionStatus level = s.equals("CONNECTED") ? ConnectionStatus.LEVEL_CONNECTED
        : s.equals("CONNECTING") ? ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET
        : s.equals("AUTH_FAILED") ? ConnectionStatus.LEVEL_AUTH_FAILED : ConnectionStatus.LEVEL_NOTCONNECTED;
    cb.newStatus(uuid, s, s.equals("AUTH_FAILED") ? "Unknown profile" : "", level.name());
  }
}
