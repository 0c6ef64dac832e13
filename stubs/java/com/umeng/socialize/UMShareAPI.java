// Stand-in for Umeng share's sign-in: a local account per platform (uid kept on the device), answered on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    static final int ACTION_GET_PROFILE = 2;
    private static UMShareAPI api;
    private final Context context;

    private UMShareAPI(Context context) { this.context = context.getApplicationContext(); }

    public static synchronized UMShareAPI get(Context context) {
        if (api == null) api = new UMShareAPI(context);
        return api;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (PlatformConfig.appIds.get(platform) == null) {
                listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException(platform + " is not configured"));
                return;
            }
            SharedPreferences sp = context.getSharedPreferences("umeng_signin", Context.MODE_PRIVATE);
            String uid = sp.getString(platform.name(), null);
            if (uid == null) {
                // Unlike Umeng, which signs in through the platform, this stub makes a random uid
                // per platform, keeps it in shared preferences and derives the name from it.
                uid = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString(platform.name(), uid).apply();
            }
            Map<String, String> data = new HashMap<>();
            data.put("uid", uid);
            data.put("name", platform.name() + "_" + uid.substring(0, 6));
            data.put("iconurl", "");
            listener.onComplete(platform, ACTION_GET_PROFILE, data);
        });
    }

    /** The sign-in answers without leaving the app, so no result comes back through here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
