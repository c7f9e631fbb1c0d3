// Stand-in for Google Mobile Ads (com.google.android.gms.ads): ad sizes.
package com.google.android.gms.ads;

public final class AdSize {
  public static final AdSize BANNER = new AdSize(50); // 320x50
  final int height;
  private AdSize(int height) { this.height = height; }
}
