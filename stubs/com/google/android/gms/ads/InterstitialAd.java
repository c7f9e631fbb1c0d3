// Stand-in for Google Mobile Ads (com.google.android.gms.ads): a full-screen ad.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
  private final PendingLoad load = new PendingLoad();
  private String unitId;
  private AdListener listener;
  private boolean loaded;

  public InterstitialAd(Context context) {}

  public void setAdListener(AdListener adListener) { listener = adListener; }
  public void setAdUnitId(String adUnitId) { unitId = adUnitId; }

  public void loadAd(AdRequest request) {
    loaded = false;
    final AdListener l = listener;
    load.start(unitId, l, new Runnable() {
      @Override public void run() { loaded = true; if (l != null) l.onAdLoaded(); }
    });
  }

  /**
   * Here show() only clears the flag, while the SDK's ad opens a full-screen activity.
   */
  public void show() { loaded = false; }
}
