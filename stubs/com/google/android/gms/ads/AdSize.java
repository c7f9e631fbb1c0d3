// Stand-in for Google Mobile Ads (com.google.android.gms.ads): ad sizes.
package com.google.android.gms.ads;

public final class AdSize {
  public static final AdSize m = new AdSize(50); // m: the standard 320x50 banner
  final int height;
  private AdSize(int height) { this.height = height; }
}
