// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the ads' async load.
package com.google.android.gms.ads;

import android.os.*;

final class PendingLoad {
  private int generation;
  boolean destroyed;

  void start(final String unitId, final AdListener listener, final Runnable onLoaded) {
    if (unitId == null) throw new IllegalStateException("The ad unit ID must be set before loadAd is called.");
    final int g = ++generation;
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override public void run() {
        if (destroyed || g != generation) return;
        // Loads succeed without any network request unless the unit is in failingUnits.
        if (!MobileAds.failingUnits.contains(unitId)) onLoaded.run();
        else if (listener != null) listener.onAdFailedToLoad(3);
      }
    });
  }
}
