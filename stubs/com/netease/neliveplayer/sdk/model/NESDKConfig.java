/* Stand-in for the NetEase video SDK's configuration (the SDK is not served here). */
package com.netease.neliveplayer.sdk.model;

public class NESDKConfig {
    public boolean isCloseTimeOutProtect;
}
