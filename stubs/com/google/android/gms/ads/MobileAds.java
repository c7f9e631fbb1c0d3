// Stand-in for Google Mobile Ads (com.google.android.gms.ads): SDK start-up.
package com.google.android.gms.ads;

import android.content.Context;
import java.util.*;

public final class MobileAds {
  /** Unit ids whose loads report onAdFailedToLoad(3); only tests fill it. */
  public static Set<String> failingUnits = new HashSet<>();

  private MobileAds() {}

  public static void initialize(Context context, String applicationId) {}
  public static void setAppMuted(boolean appMuted) {}
}
