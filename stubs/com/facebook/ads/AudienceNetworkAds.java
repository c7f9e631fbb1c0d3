// Stand-in for Facebook Audience Network (com.facebook.ads): SDK start-up.
package com.facebook.ads;

import android.content.Context;
import java.util.*;

public final class AudienceNetworkAds {
  /** Placement ids whose loads report onError; only tests fill it. */
  public static Set<String> failingPlacements = new HashSet<>();

  private AudienceNetworkAds() {}

  public static void initialize(Context context) {}
}
