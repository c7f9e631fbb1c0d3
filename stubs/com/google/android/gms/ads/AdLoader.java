// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the native ad loader.
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public final class AdLoader {
  private final Builder b;
  private final PendingLoad load = new PendingLoad();

  private AdLoader(Builder b) { this.b = b; }

  public void loadAd(AdRequest request) {
    final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener l = b.nativeListener;
    final String unitId = b.unitId;
    // The request is ignored, and no network fetch is made as the SDK would make.
    load.start(unitId, b.listener, new Runnable() {
      @Override public void run() { if (l != null) l.onUnifiedNativeAdLoaded(new LoadedAd(unitId)); }
    });
  }

  public static final class Builder {
    private final String unitId;
    private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
    private AdListener listener;

    public Builder(Context context, String adUnitId) { unitId = adUnitId; }
    public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener l) { nativeListener = l; return this; }
    public Builder withAdListener(AdListener l) { listener = l; return this; }
    public AdLoader build() { return new AdLoader(this); }
  }

  /**
   * Fixed texts stand in for the advertiser's assets that a real native ad returns.
   */
  private static final class LoadedAd extends UnifiedNativeAd {
    private String unit;
    LoadedAd(String unit) { this.unit = unit; }
    @Override public String getHeadline() { return unit == null ? null : "Sponsored"; }
    @Override public String getBody() { return unit == null ? null : "Ad for unit " + unit; }
    @Override public String getCallToAction() { return unit == null ? null : "Learn more"; }
    @Override public void destroy() { unit = null; }
  }
}
