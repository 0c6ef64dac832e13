// Stand-in for Pangle's TTAdSdk: one ad manager per process, configured by init.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static final TTAdManager manager = new TTAdManager();

    public static TTAdManager getAdManager() { return manager; }

    public static TTAdManager init(Context context, TTAdConfig config) {
        manager.config = config;
        return manager;
    }
}
