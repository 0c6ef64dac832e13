// Stand-in for Umeng share's DeviceConfigInternal: the context UMConfigure.init was given.
package com.umeng.socialize.utils;

import android.content.Context;

public class DeviceConfigInternal {
    public static Context context;
}
