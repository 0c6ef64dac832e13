// Stand-in for Umeng common SDK init: keeps the context that DeviceConfigInternal.context hands back.
package com.umeng.commonsdk;

import android.content.Context;

import com.umeng.socialize.utils.DeviceConfigInternal;

public class UMConfigure {
    public static void init(Context context, int deviceType, String pushSecret) {
        DeviceConfigInternal.context = context;
    }
}
