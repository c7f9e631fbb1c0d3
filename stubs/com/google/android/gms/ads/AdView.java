// Stand-in for Google Mobile Ads (com.google.android.gms.ads): a banner, a plain labelled view.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.*;

public class AdView extends LinearLayout {
  private final TextView label;
  private final PendingLoad load = new PendingLoad();
  private String unitId;
  private AdListener listener;

  public AdView(Context context) {
    super(context);
    label = new TextView(context);
    // Shows a text label where the SDK's banner renders the ad creative.
    label.setText("Ad");
    addView(label);
  }

  public void setAdUnitId(String adUnitId) { unitId = adUnitId; label.setText("Ad \u00b7 " + adUnitId); }
  public void setAdListener(AdListener adListener) { listener = adListener; }

  public void setAdSize(AdSize size) { setMinimumHeight((int) (size.height * getResources().getDisplayMetrics().density)); }

  public void loadAd(AdRequest request) {
    final AdListener l = listener;
    load.start(unitId, l, new Runnable() {
      @Override public void run() { if (l != null) l.onAdLoaded(); }
    });
  }

  public void destroy() { load.destroyed = true; }
}
