// Stand-in for Google Mobile Ads (com.google.android.gms.ads): ad event listener.
package com.google.android.gms.ads;

public abstract class AdListener {
  public void onAdLoaded() {}
  public void onAdFailedToLoad(int errorCode) {}
  public void onAdClicked() {}
}
