package com.braverix.speechtotext.utils

/**
 * Sizes of the cut screen's range bar: the bar spans the screen width less a padding on each side.
 */
object ThreadPoolUtil {
    /** Left and right padding of the range bar, in px. */
    @JvmField
    val RECYCLER_VIEW_PADDING = ScreenUtils.dp2px(35)

    /** Width of the range bar, in px. */
    @JvmField
    val VIDEO_FRAMES_WIDTH = ScreenUtils.getScreenWidth() - RECYCLER_VIEW_PADDING * 2
}
