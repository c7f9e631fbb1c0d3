// Stand-in for Facebook Audience Network (com.facebook.ads): a full-screen ad.
package com.facebook.ads;

import android.content.Context;
import android.os.*;

public class InterstitialAd implements Ad {
  private final String placementId;
  private final PendingLoad load = new PendingLoad(this);

  public InterstitialAd(Context context, String placementId) { this.placementId = placementId; }

  @Override public String getPlacementId() { return placementId; }
  public LoadConfigBuilder buildLoadAdConfig() { return new LoadConfigBuilder(); }
  public void loadAd(LoadAdConfig config) { load.start(config); }
  public void destroy() { load.destroy(); }

  public boolean show() {
    if (!load.loaded) return false;
    load.loaded = false;
    if (load.listener instanceof InterstitialAdListener) {
      final InterstitialAdListener l = (InterstitialAdListener) load.listener;
      l.onInterstitialDisplayed(this);
      // Dismissal is posted right after display here, while the SDK reports it only when the user
      // closes the ad.
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override public void run() { if (!load.destroyed) l.onInterstitialDismissed(InterstitialAd.this); }
      });
    }
    return true;
  }
}
