// Stand-in for Pangle's TTAdManager: makes the ad loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    TTAdConfig config;

    /** The stand-in serves no ads, so it needs no phone permissions. */
    public void requestPermissionIfNecessary(Context context) {}

    public TTAdNative createAdNative(Context context) { return new TTAdNative(this); }
}
