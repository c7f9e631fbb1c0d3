// Stand-in for Facebook Audience Network (com.facebook.ads): a load error.
package com.facebook.ads;

public class AdError {
  public AdError(int errorCode, String errorMessage) {}
}
