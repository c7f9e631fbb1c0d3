// Stand-in for Facebook Audience Network (com.facebook.ads): a banner, a plain labelled view.
package com.facebook.ads;

import android.content.Context;
import android.widget.*;

public class AdView extends LinearLayout implements Ad {
  private final String placementId;
  private final PendingLoad load = new PendingLoad(this);

  /**
   * The size argument is ignored here, while the SDK's banner takes its height from it.
   */
  public AdView(Context context, String placementId, AdSize size) {
    super(context);
    this.placementId = placementId;
    TextView label = new TextView(context);
    label.setText("Ad \u00b7 " + placementId);
    addView(label);
  }

  @Override public String getPlacementId() { return placementId; }
  public LoadConfigBuilder buildLoadAdConfig() { return new LoadConfigBuilder(); }
  public void loadAd(LoadAdConfig config) { load.start(config); }
  public void destroy() { load.destroy(); }
}
