/*
 * Draws the bytes last given to setWaveData as vertical bars, one per byte. Each bar extends up
 * and down from the middle line by the byte's magnitude, scaled so that 128 fills half the height.
 */
package com.braverix.speechtotext.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.braverix.speechtotext.R
import kotlin.math.abs
import kotlin.math.max

/**
 * Draws one bar per byte of the last wave data, mirrored around the middle line.
 */
class AudioWaveView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mData = ByteArray(0)

    init {
        mPaint.color = ContextCompat.getColor(context, R.color.color_blue_1F98FF)
    }

    fun setWaveData(data: ByteArray) {
        mData = data
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (mData.isEmpty()) return
        val w = width.toFloat() / mData.size
        val mid = height / 2f
        for (i in mData.indices) {
            // Example: height 200 gives mid 100, and a byte of -64 gives 64/128*100 = 50, a bar
            // from 50 to 150; a zero byte still gets 1 px.
            val h = max(1f, abs(mData[i].toInt()) / 128f * mid)
            // A fifth of each slot's width is left empty on both sides, forming the gap between
            // bars.
            canvas.drawRect(i * w + w / 5, mid - h, (i + 1) * w - w / 5, mid + h, mPaint)
        }
    }
}
