// Stand-in for Facebook Audience Network (com.facebook.ads): the ads' async load.
package com.facebook.ads;

import android.os.*;

final class PendingLoad {
  private final Ad ad;
  private int generation;
  AdListener listener;
  boolean loaded, destroyed;

  PendingLoad(Ad ad) { this.ad = ad; }

  void start(Ad.LoadAdConfig config) {
    listener = config == null ? null : config.listener;
    loaded = false;
    final int g = ++generation;
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override public void run() {
        if (destroyed || g != generation) return;
        // Fills unless the placement is in failingPlacements, and makes no network request as the
        // SDK does.
        loaded = !AudienceNetworkAds.failingPlacements.contains(ad.getPlacementId());
        if (listener == null) return;
        if (loaded) listener.onAdLoaded(ad);
        else listener.onError(ad, new AdError(1001, "No fill"));
      }
    });
  }

  void destroy() { destroyed = true; loaded = false; }
}
