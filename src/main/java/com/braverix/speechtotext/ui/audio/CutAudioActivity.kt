/*
 * Lets the user pick a start and end point in an audio file and cut that span into a new file. A
 * MediaPlayer prepares the file asynchronously, and its prepared callback builds the
 * RangeSeekBarView from the duration; thumb moves update the selected positions, the time labels
 * and the player position. Play starts an animator that slides a marker across the selection,
 * while a Handler loop polls the player and pauses it at the right thumb. Confirming asks for a
 * name and hands an FFmpeg command to FFmpegHandler, whose messages on mHandler drive the loading
 * UI and the steps after saving.
 */
package com.braverix.speechtotext.ui.audio

import android.animation.ValueAnimator
import android.app.Dialog
import android.media.MediaPlayer
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

import com.braverix.speechtotext.R
import com.braverix.speechtotext.ffmpeg.FFmpegHandler
import com.braverix.speechtotext.ffmpeg.FFmpegUtils
import com.braverix.speechtotext.ui.MainActivity
import com.braverix.speechtotext.ui.base.BaseActivity
import com.braverix.speechtotext.ui.dialog.EditDialog
import com.braverix.speechtotext.ui.model.AudioBean
import com.braverix.speechtotext.ui.model.MessageEvent
import com.braverix.speechtotext.utils.ActivityManager
import com.braverix.speechtotext.utils.DataCleanManager
import com.braverix.speechtotext.utils.FileUtils
import com.braverix.speechtotext.utils.ScreenUtils
import com.braverix.speechtotext.utils.ThreadPoolUtil
import com.braverix.speechtotext.utils.TimeUtils
import com.braverix.speechtotext.utils.ToolUtils
import com.braverix.speechtotext.utils.Tools
import com.braverix.speechtotext.widget.RangeSeekBarView

import kotlinx.android.synthetic.main.activity_cut_auido.*

import org.greenrobot.eventbus.EventBus

import java.io.IOException

class CutAudioActivity : BaseActivity() {

    /**
     * Pixel width of the selection track, used with the duration to derive averagePxMs.
     */
    private val mMaxWidth = ThreadPoolUtil.VIDEO_FRAMES_WIDTH
    private var mMediaPlayer: MediaPlayer? = null
    private var mRangeSeekBarView: RangeSeekBarView? = null

    private val mAnimationHandler = Handler()
    private var mRedProgressAnimator: ValueAnimator? = null
    private var ffmpegHandler: FFmpegHandler? = null
    /**
     * Left thumb, right thumb and marker positions, all in player milliseconds, shifted by
     * scrollPos.
     */
    private var mLeftProgressPos: Long = 0
    private var mRightProgressPos: Long = 0
    private var mRedProgressBarPos: Long = 0
    private var scrollPos: Long = 0
    /**
     * Start and end as returned by TimeUtils.returnSeconde from the formatted times; these, not
     * the millisecond fields, go into the cut command.
     */
    private var mStartTime: Int = 0
    private var mEndTime: Int = 0
    private var mThumbsTotalCount: Int = 0
    private var averagePxMs: Float = 0f //每毫秒所占的px
    private var mAudioBean: AudioBean? = null
    private var filePath: String? = null

    /**
     * The default name carries the time the activity was created, so later cuts reuse it unless
     * the user edits it in the dialog.
     */
    var audioName: String = "音频" + TimeUtils.stampToDate(
        System.currentTimeMillis(),
        "yyyyMMddHHmmss"
    )

    /**
     * Passed to FFmpegHandler in init; the what codes pick the action, and arg1 carries the
     * progress for 1002.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg!!.what) {
                1112 -> {
                    dimissLoading()
                    Tools.showToast("${audioName}已保存至文件库！")
                    // Scans the cut directory; only after the scan completes does it post the
                    // MessageEvent and return to MainActivity.
                    FileUtils.scanFile(
                        object : MediaScannerConnection.OnScanCompletedListener {
                            override fun onScanCompleted(path: String, uri: Uri) {
                                val event = MessageEvent()
                                event.id = 1
                                event.index = 1
                                event.position = 2
                                EventBus.getDefault().post(event)
                                ActivityManager.go2Activity(this@CutAudioActivity, MainActivity::class.java)
                            }
                        }, FileUtils.mkDir(FileUtils.getAUDIO_CUT()))
                }
                1002 ->
                    updateLoading(msg.arg1)
                9012 ->
                    showLoading()
            }
        }
    }

    /**
     * 裁剪
     */
    private val mOnRangeSeekBarChangeListener = object : RangeSeekBarView.OnRangeSeekBarChangeListener {

        // minValue and maxValue come from the bar in milliseconds; every change also resets the
        // marker to the left thumb.
        override fun onRangeSeekBarValuesChanged(
            bar: RangeSeekBarView, minValue: Long, maxValue: Long, action: Int,
            isMin: Boolean, pressedThumb: RangeSeekBarView.Thumb?
        ) {
            mLeftProgressPos = minValue + scrollPos
            mRedProgressBarPos = mLeftProgressPos
            mRightProgressPos = maxValue + scrollPos
            // For actions 0 and 2 the player seeks to whichever thumb is being dragged, so the
            // user hears that edge; action 1 always goes back to the left thumb.
            when (action) {
                0 -> {
                    if (pressedThumb == RangeSeekBarView.Thumb.MIN) {
                        seekTo(mLeftProgressPos)
                    } else {
                        seekTo(mRightProgressPos)
                    }
                }
                1 -> {
                    seekTo(mLeftProgressPos)
                }
                2 -> {
                    seekTo(if (pressedThumb == RangeSeekBarView.Thumb.MIN) mLeftProgressPos else mRightProgressPos)
                }
            }
            setStartEndTime(mLeftProgressPos, mRightProgressPos)
        }

    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_cut_auido
    }

    override fun initData() {
        FileUtils.mkDir(FileUtils.getAUDIO_CUT())

        // The intent must carry an AudioBean under "audioBean"; the !! calls throw if it is
        // missing.
        var bundle = intent.extras
        mAudioBean = bundle!!.getSerializable("audioBean") as AudioBean
        filePath = mAudioBean!!.path
    }

    override fun init() {
        super.init()
        if (ToolUtils.isNavigationBarShow(this)) {
            ToolUtils.initActivity(constraintLayout)
        }

        tv_title.text = resources.getString(R.string.txt_home_clipspeech)

        // The name label is the bean title plus the suffix taken from the file path.
        tv_cut_name.text = mAudioBean!!.title + FileUtils.getFileSuffix(filePath!!)
        initMediaPlayer()
        initViewsWithClick(
            R.id.iv_back, R.id.btn_cut_confirm, R.id.btn_cut_cancel,
            R.id.tv_cut_backward, R.id.tv_cut_forward, R.id.btn_cut_play
        )

        ffmpegHandler = FFmpegHandler(mHandler)
    }

    /**
     * releasePlayer clears mRangeSeekBarView too, so the prepared callback of this new player
     * builds a fresh seek bar covering the whole file.
     */
    private fun initMediaPlayer() {
        releasePlayer()
        try {
            mMediaPlayer = MediaPlayer()
            setPrepareListener()
            mMediaPlayer!!.setDataSource(filePath)
            mMediaPlayer!!.prepareAsync()
        } catch (e: IOException) {
            e.printStackTrace()
            // A player without a source can't play or seek; the null checks skip it.
            mMediaPlayer!!.release()
            mMediaPlayer = null
            Tools.showToast("音频文件无法打开")
        }
    }

    private fun setPrepareListener() {
        mMediaPlayer?.let {
            // The seek bar can only be built here, once the duration is known.
            it.setOnPreparedListener {
                initRangeSeekBarView(it.duration.toLong())
            }
            it.setOnCompletionListener {
                audioComplete()
            }
        }
    }

    private fun initRangeSeekBarView(duration: Long) {
        // A bar that already exists is kept, so a repeated prepare does not reset the user's
        // selection.
        if (mRangeSeekBarView != null) {
            return
        }

        seekBarLayout.removeAllViews()

        mLeftProgressPos = 0
        mRightProgressPos = duration
        // With a duration of 65000 ms this gives 65000 / 10000 * 10 = 65.
        mThumbsTotalCount = (duration * 1f / (10000) * 10f).toInt()

        mRangeSeekBarView = RangeSeekBarView(this, mLeftProgressPos, mRightProgressPos)
        mRangeSeekBarView!!.selectedMinValue = mLeftProgressPos
        mRangeSeekBarView!!.selectedMaxValue = mRightProgressPos

        setStartEndTime(mLeftProgressPos, mRightProgressPos)

        // Passes 3000 to the bar as its minimum span.
        mRangeSeekBarView!!.setMinShootTime(3000)
        mRangeSeekBarView!!.isNotifyWhileDragging = true
        mRangeSeekBarView!!.setOnRangeSeekBarChangeListener(mOnRangeSeekBarChangeListener)
        seekBarLayout.addView(mRangeSeekBarView)

        // Example: if mMaxWidth were 1000 px and the file lasted 50000 ms, averagePxMs would be
        // 0.02 px per ms.
        averagePxMs = mMaxWidth * 1f / (mRightProgressPos - mLeftProgressPos)

    }

    private fun setStartEndTime(startTime: Long, endTime: Long) {
        // Times go through formatTime and then returnSeconde, so the stored values depend on the
        // precision of the formatted text.
        mStartTime = TimeUtils.returnSeconde(TimeUtils.formatTime(startTime)!!)
        mEndTime = TimeUtils.returnSeconde(TimeUtils.formatTime(endTime)!!)
        tv_process_progress.text = TimeUtils.formatTime(startTime)
        tv_process_totalTime.text = TimeUtils.formatTime(endTime)

        // The size shown is the whole source file's size, not that of the selection.
        tv_video_clipTime.text =
            "截取时长：" + TimeUtils.formatTime(endTime - startTime) +
                "          " + "大小：" + DataCleanManager.formetFileSize(
                mAudioBean!!.size
            )
    }

    private fun releasePlayer() {
        // Nothing happens when there is no player, and in that case the seek bar reference is left
        // as it is.
        mMediaPlayer?.let {
            it.stop()
            it.release()
            mMediaPlayer = null
            mRangeSeekBarView = null
        }
    }

    private fun audioComplete() {
        // Ends the polling loop and the marker too, and the next play animates from the left thumb.
        pauseRedProgressAnimation()
        mRedProgressBarPos = mLeftProgressPos
        seekTo(mLeftProgressPos)
        setPlayPauseViewIcon(false)
    }

    private fun setPlayPauseViewIcon(isPlaying: Boolean) {
        btn_cut_play.setImageResource(if (isPlaying) R.mipmap.btn_zt else R.mipmap.btn_bf)
    }

    //红色进度条移动动画
    private fun playingRedProgressAnimation() {
        // Clears any earlier animator and polling before starting new ones, so two loops never run
        // at once.
        pauseRedProgressAnimation()
        playingAnimation()
        mAnimationHandler.post(mAnimationRunnable)
    }

    private fun pauseRedProgressAnimation() {
        positionIcon.clearAnimation()
        // Stops the polling loop, even when the animator has already ended, and the animator, so
        // a paused player is no longer checked.
        mAnimationHandler.removeCallbacks(mAnimationRunnable)
        if (mRedProgressAnimator != null && mRedProgressAnimator!!.isRunning) {
            mRedProgressAnimator!!.cancel()
        }
    }

    //播放移动动画
    private fun playingAnimation() {
        // The marker is moved by changing its left margin in the FrameLayout.
        val params = positionIcon.layoutParams as FrameLayout.LayoutParams
        if (positionIcon.visibility == View.GONE) {
            positionIcon.visibility = View.VISIBLE
        }

        // Margins map positions to pixels as padding plus offset times averagePxMs, and the
        // duration equals the milliseconds left to play, so the marker moves at playback speed.
        // Example: marker 2000, right 12000, scrollPos 0, 0.02 px/ms moves from padding+40 to
        // padding+240 over 10000 ms.
        mRedProgressAnimator = ValueAnimator.ofInt(
            (ThreadPoolUtil.RECYCLER_VIEW_PADDING + (mRedProgressBarPos - scrollPos) * averagePxMs).toInt(),
            (ThreadPoolUtil.RECYCLER_VIEW_PADDING + (mRightProgressPos - scrollPos) * averagePxMs).toInt()
        ).setDuration((mRightProgressPos - scrollPos - (mRedProgressBarPos - scrollPos)))

        mRedProgressAnimator?.interpolator = LinearInterpolator()
        mRedProgressAnimator?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                params.leftMargin = animation.animatedValue as Int
                positionIcon.layoutParams = params
            }
        })
        mRedProgressAnimator?.start()
    }


    private fun play() {
        mMediaPlayer?.let {
            // The seek bar is built once the player is prepared; before that it can't start.
            if (mRangeSeekBarView == null) return
            if (!it.isPlaying) {
                it.start()
                playingRedProgressAnimation()
            } else {
                it.pause()
                // The next play animates the marker on from here.
                mRedProgressBarPos = it.currentPosition.toLong()
                pauseRedProgressAnimation()
            }
            setPlayPauseViewIcon(it.isPlaying)
        }
    }

    /**
     * Used when polling sees the right thumb: rewinds to the left thumb and hides the marker until
     * the next play.
     */
    private fun onAudioPause() {
        if (mMediaPlayer != null) {
            seekTo(mLeftProgressPos)
            mMediaPlayer!!.pause()
            setPlayPauseViewIcon(false)
            positionIcon.visibility = View.GONE
        }
    }

    /**
     * Positions are kept as Long but MediaPlayer.seekTo takes an Int.
     */
    private fun seekTo(msec: Long) {
        mMediaPlayer?.seekTo(msec.toInt())
    }

    /**
     * Each run reposts the runnable with no delay, so the check repeats until playback reaches the
     * right thumb or pauseRedProgressAnimation removes it.
     */
    private fun updateAudioProgress() {
        mMediaPlayer?.let {
            // Reaching or passing the right thumb counts as the end of the selection, even though
            // the file itself may go on.
            if (it.currentPosition >= mRightProgressPos) {
                mRedProgressBarPos = mLeftProgressPos
                pauseRedProgressAnimation()
                onAudioPause()
            } else {
                mAnimationHandler.post(mAnimationRunnable)
            }
        }
    }

    private val mAnimationRunnable = object : Runnable {
        override fun run() {
            updateAudioProgress()
        }
    }

    override fun onViewClick(view: View?) {
        when (view!!.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.btn_cut_confirm -> {
                showEditDialog()
            }
            R.id.btn_cut_play -> {
                play()
            }
            R.id.btn_cut_cancel -> {
                // Puts the marker back at 18 dp, stops playback UI, then rebuilds the player;
                // since releasePlayer drops the seek bar, the selection resets to the full file.
                val paramsPosition = positionIcon.layoutParams as FrameLayout.LayoutParams
                paramsPosition.leftMargin = ScreenUtils.dp2px(18)
                positionIcon.layoutParams = paramsPosition
                pauseRedProgressAnimation()
                audioComplete()
                initMediaPlayer()
            }
            R.id.tv_cut_backward -> {
                mMediaPlayer?.let {
                    // Steps 5000 ms from the current position, ignoring the thumbs.
                    seekTo((it.currentPosition - 5 * 1000).toLong())
                }
            }
            R.id.tv_cut_forward -> {
                mMediaPlayer?.let {
                    seekTo((it.currentPosition + 5 * 1000).toLong())
                }
            }
        }
    }

    private fun showEditDialog() {
        var editDialog = EditDialog(this)
        editDialog.setEditName(audioName)
        editDialog.show()
        // Cancel only closes the dialog; the name and the selection stay unchanged.
        editDialog.setOnCancelListener(object : EditDialog.IOnCancelListener {
            override fun onClick(dialog: Dialog) {
                dialog.cancel()
            }

        })

        editDialog.setOnComfirmListener(object : EditDialog.IOnComfirmListener {
            override fun onClick(dialog: Dialog, content: String) {
                // The entered text becomes the output file name before the cut runs.
                audioName = content
                cutAudio()
                dialog.dismiss()
            }
        })
    }

    private fun cutAudio() {
        // Output is the cut directory plus the name plus the source suffix, so the container
        // format matches the source.
        val cutPath = FileUtils.getAUDIO_CUT() + audioName +
                FileUtils.getFileSuffix(filePath!!)
        // The third argument is the length, end minus start, both in the units from
        // setStartEndTime.
        val cmds = FFmpegUtils.cutAudio(
            filePath, mStartTime, mEndTime
                    - mStartTime, cutPath
        )

        ffmpegHandler?.executeFFmpegCmd(cmds)
    }

    /**
     * Clearing both Handler queues stops any queued FFmpeg message or polling run from touching
     * the views after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
        mHandler.removeCallbacksAndMessages(null)
        mAnimationHandler.removeCallbacksAndMessages(null)
    }

}
