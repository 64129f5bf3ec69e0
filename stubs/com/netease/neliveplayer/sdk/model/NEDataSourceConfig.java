/* Stand-in for the NetEase video SDK's data source configuration (the SDK is not served here). */
package com.netease.neliveplayer.sdk.model;

public class NEDataSourceConfig {
    public NECacheConfig cacheConfig;
}
