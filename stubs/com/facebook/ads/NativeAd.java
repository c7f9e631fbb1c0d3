// Stand-in for Facebook Audience Network (com.facebook.ads): a native ad.
package com.facebook.ads;

import android.content.Context;

public class NativeAd implements Ad {
  private final String placementId;
  private final PendingLoad load = new PendingLoad(this);

  public NativeAd(Context context, String placementId) { this.placementId = placementId; }

  @Override public String getPlacementId() { return placementId; }
  public LoadConfigBuilder buildLoadAdConfig() { return new LoadConfigBuilder(); }
  public void loadAd(LoadAdConfig config) { load.start(config); }
  public void destroy() { load.destroy(); }

  /**
   * Fixed texts stand in for the advertiser's content that the SDK returns after a load.
   */
  public String getAdHeadline() { return load.loaded ? "Sponsored" : null; }
  public String getAdBodyText() { return load.loaded ? "Ad for placement " + placementId : null; }
  public String getAdCallToAction() { return load.loaded ? "Learn more" : null; }
}
