// Stand-in for Umeng share's ShareAction: hands the web page to the platform and reports the result on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {}

    public ShareAction setPlatform(SHARE_MEDIA platform) { this.platform = platform; return this; }

    public ShareAction withMedia(UMWeb web) { this.web = web; return this; }

    public ShareAction setCallback(UMShareListener listener) { this.listener = listener; return this; }

    public void share() {
        listener.onStart(platform);
        new Handler(Looper.getMainLooper()).post(() -> {
            // Umeng opens the platform's app; this stub succeeds once the platform has an app id
            // and the page a url.
            if (PlatformConfig.appIds.get(platform) == null) listener.onError(platform, new IllegalStateException(platform + " is not configured"));
            else if (web == null || web.url == null || web.url.isEmpty()) listener.onError(platform, new IllegalArgumentException("nothing to share"));
            else listener.onResult(platform);
        });
    }
}
