/* Stand-in for the NetEase video SDK's cache configuration (the SDK is not served here): nothing is cached. */
package com.netease.neliveplayer.sdk.model;

public class NECacheConfig {

    public NECacheConfig(boolean isCache, String cachePath) {
    }
}
