/* Stand-in for the NetEase video SDK's cache configuration (the SDK is not served here). */
package com.netease.neliveplayer.sdk.model;

public class NECacheConfig {
    public boolean isCache;
    public String cachePath;

    public NECacheConfig(boolean isCache, String cachePath) {
        this.isCache = isCache;
        this.cachePath = cachePath;
    }
}
