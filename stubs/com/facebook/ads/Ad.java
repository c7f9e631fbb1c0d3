// Stand-in for Facebook Audience Network (com.facebook.ads): an ad; its load config.
package com.facebook.ads;

public interface Ad {
  String getPlacementId();

  final class LoadAdConfig {
    final AdListener listener;
    LoadAdConfig(AdListener listener) { this.listener = listener; }
  }

  final class LoadConfigBuilder {
    private AdListener listener;
    LoadConfigBuilder() {}
    public LoadConfigBuilder withAdListener(AdListener l) { listener = l; return this; }
    public LoadAdConfig build() { return new LoadAdConfig(listener); }
  }
}
