// Stand-in for Umeng analytics (MobclickAgent): keeps the page mode and the resumed page; nothing reads them.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public enum PageMode { AUTO }

    static PageMode pageMode;
    static Context resumed;

    public static void setPageCollectionMode(PageMode mode) { pageMode = mode; }

    public static void onResume(Context context) { resumed = context; }

    public static void onPause(Context context) { if (resumed == context) resumed = null; }
}
