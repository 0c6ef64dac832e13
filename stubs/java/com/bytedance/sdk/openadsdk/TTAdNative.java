// Stand-in for Pangle's ad loader: no ad service is reachable, so a splash request answers "no ad" on the main thread.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

public class TTAdNative {
    public static final int ERROR_NOT_INIT = 40000, ERROR_NO_AD = 20001;
    private final TTAdManager manager;

    TTAdNative(TTAdManager manager) { this.manager = manager; }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (manager.config == null) listener.onError(ERROR_NOT_INIT, "ad sdk not initialised");
            else listener.onError(ERROR_NO_AD, "no ad for code id " + slot.getCodeId());
        });
    }
}
