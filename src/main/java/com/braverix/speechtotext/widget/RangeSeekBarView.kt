/*
 * Maps values from absoluteMinValue to absoluteMaxValue linearly onto the width between two
 * paddings. It draws a grey track, the selected segment in colour, and a thumb just outside each
 * end of that segment. A touch picks the nearer thumb on down, moves it on move, and releases it
 * on up or cancel. mPressedThumb holds which thumb is dragged between events. The setters clamp
 * each value into the absolute range and redraw, and moveThumb also keeps at least mMinShootTime
 * between the two values.
 */
package com.braverix.speechtotext.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import com.braverix.speechtotext.utils.ScreenUtils
import com.braverix.speechtotext.utils.ThreadPoolUtil
import kotlin.math.abs

/**
 * Two-thumb bar choosing a range of [absoluteMinValue, absoluteMaxValue]. The listener hears
 * action 0 on press, 2 while dragging (when isNotifyWhileDragging) and 1 on release.
 */
class RangeSeekBarView(context: Context, private val absoluteMinValue: Long, private val absoluteMaxValue: Long) :
    View(context) {

    enum class Thumb { MIN, MAX }

    interface OnRangeSeekBarChangeListener {
        fun onRangeSeekBarValuesChanged(
            bar: RangeSeekBarView, minValue: Long, maxValue: Long, action: Int,
            isMin: Boolean, pressedThumb: Thumb?
        )
    }

    /**
     * This padding matches ThreadPoolUtil's, so on a screen-wide view the track is
     * VIDEO_FRAMES_WIDTH long.
     */
    private val mPadding: Float = ThreadPoolUtil.RECYCLER_VIEW_PADDING.toFloat()
    private val mThumbWidth = ScreenUtils.dp2px(8).toFloat()
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Smallest allowed distance between the two values, in value units; 0 lets the thumbs meet.
     */
    private var mMinShootTime = 0L
    private var mPressedThumb: Thumb? = null
    private var mListener: OnRangeSeekBarChangeListener? = null

    var selectedMinValue: Long = absoluteMinValue
        set(value) {
            field = value.coerceIn(absoluteMinValue, absoluteMaxValue)
            invalidate()
        }
    var selectedMaxValue: Long = absoluteMaxValue
        set(value) {
            field = value.coerceIn(absoluteMinValue, absoluteMaxValue)
            invalidate()
        }
    /**
     * When false, a drag reports only on press and on release.
     */
    var isNotifyWhileDragging = false

    fun setMinShootTime(minShootTime: Long) {
        mMinShootTime = minShootTime
    }

    fun setOnRangeSeekBarChangeListener(listener: OnRangeSeekBarChangeListener) {
        mListener = listener
    }

    /**
     * Width follows the parent's spec; height is 48 dp unless the spec fixes it or caps it lower.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize(ScreenUtils.dp2px(48), heightMeasureSpec)
        )
    }

    /**
     * Track length in px, at least 1, so nothing divides by zero before layout gives the view a
     * width.
     */
    private fun span() = (width - 2 * mPadding).coerceAtLeast(1f)

    /**
     * Example: padding 100 and width 1200 give span 1000, so with range 0..60000 the value 15000
     * lands at 100 + 15000*1000/60000 = 350. An empty range divides by 1.
     */
    private fun valueToX(value: Long) =
        mPadding + (value - absoluteMinValue) * span() / (absoluteMaxValue - absoluteMinValue).coerceAtLeast(1)

    /**
     * Inverse of valueToX, truncated toward zero; an x beyond the track gives a value outside the
     * range, which moveThumb and the setters clamp.
     */
    private fun xToValue(x: Float) =
        absoluteMinValue + ((x - mPadding) / span() * (absoluteMaxValue - absoluteMinValue)).toLong()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val left = valueToX(selectedMinValue)
        val right = valueToX(selectedMaxValue)
        mPaint.color = Color.LTGRAY
        // The grey track covers the middle third of the height across the whole span.
        canvas.drawRect(mPadding, height / 3f, mPadding + span(), height * 2 / 3f, mPaint)
        mPaint.color = Color.parseColor("#FFC71F")
        canvas.drawRect(left, height / 3f, right, height * 2 / 3f, mPaint)
        canvas.drawRect(left - mThumbWidth, 0f, left, height.toFloat(), mPaint)
        canvas.drawRect(right, 0f, right + mThumbWidth, height.toFloat(), mPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.action) {
            // On a tie the min thumb is taken, which is what happens when both values sit at the
            // same x.
            MotionEvent.ACTION_DOWN -> {
                // The thumb nearer to the touch is the one taken.
                mPressedThumb = if (abs(event.x - valueToX(selectedMinValue)) <= abs(event.x - valueToX(selectedMaxValue)))
                    Thumb.MIN else Thumb.MAX
                // Keeps a scrolling parent from taking the gesture while a thumb is held; released
                // again on up or cancel.
                parent?.requestDisallowInterceptTouchEvent(true)
                // Action 0 reports the values before any move, together with the thumb just
                // chosen.
                notifyListener(0)
            }
            // Moves without a pressed thumb are ignored.
            MotionEvent.ACTION_MOVE -> if (mPressedThumb != null) {
                moveThumb(event.x)
                if (isNotifyWhileDragging) notifyListener(2)
            }
            // Cancel counts as a release: the thumb goes to the last x, and action 1 is sent
            // before mPressedThumb is cleared, so the listener still learns which thumb moved.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (mPressedThumb != null) {
                moveThumb(event.x)
                notifyListener(1)
                mPressedThumb = null
                parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
        // Every event is consumed while the view is enabled, so the rest of the gesture keeps
        // arriving here.
        return true
    }

    /** Moves the pressed thumb to x, keeping the range at least the minimum length long. */
    private fun moveThumb(x: Float) {
        // The gap is capped at the whole range so both limits can hold; for example, range 0..5000
        // with a minimum of 8000 gives a gap of 5000.
        val gap = mMinShootTime.coerceAtMost(absoluteMaxValue - absoluteMinValue)
        if (mPressedThumb == Thumb.MIN) {
            // Example: with max 30000 and gap 3000, dragging the min thumb to 29000 leaves it at
            // 27000.
            selectedMinValue = xToValue(x).coerceAtMost(selectedMaxValue - gap).coerceAtLeast(absoluteMinValue)
        } else {
            selectedMaxValue = xToValue(x).coerceAtLeast(selectedMinValue + gap).coerceAtMost(absoluteMaxValue)
        }
    }

    /**
     * isMin and pressedThumb come from the thumb chosen on ACTION_DOWN, which stays set until
     * after the release is reported.
     */
    private fun notifyListener(action: Int) {
        mListener?.onRangeSeekBarValuesChanged(
            this, selectedMinValue, selectedMaxValue, action, mPressedThumb == Thumb.MIN, mPressedThumb
        )
    }
}
