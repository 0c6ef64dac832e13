/*
 * Previews an audio file passed in through the intent and converts it to a user-chosen format with
 * FFmpeg. initData reads the AudioBean and builds the format list, and init then builds the views,
 * the MediaPlayer and the FFmpegHandler, so it must run after initData. Taps on the grid update
 * the shared `format` field. Saving asks for a name, builds the destination path from that name
 * and `format`, and runs the command. mHandler receives loading and finish messages, and the
 * finish message scans the output folder and then navigates away.
 */
package com.braverix.speechtotext.ui.audio

import android.app.Dialog
import android.media.MediaPlayer
import android.media.MediaScannerConnection
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorvoro.lib_common_ui.recyclerview.listener.IOnItemClickListener
import com.braverix.speechtotext.R
import com.braverix.speechtotext.ffmpeg.FFmpegHandler
import com.braverix.speechtotext.ffmpeg.FFmpegUtils
import com.braverix.speechtotext.ui.MainActivity
import com.braverix.speechtotext.ui.adapter.AudioFormatAdapter
import com.braverix.speechtotext.ui.base.BaseActivity
import com.braverix.speechtotext.ui.dialog.EditDialog
import com.braverix.speechtotext.ui.model.AudioBean
import com.braverix.speechtotext.ui.model.ButtonModel
import com.braverix.speechtotext.ui.model.MessageEvent
import com.braverix.speechtotext.utils.ActivityManager
import com.braverix.speechtotext.utils.FileUtils
import com.braverix.speechtotext.utils.TimeUtils
import com.braverix.speechtotext.utils.Tools
import com.braverix.speechtotext.utils.ToolUtils

import java.io.IOException
import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus

class TransFormatActivity : BaseActivity() {
    private var mMediaPlayer: MediaPlayer? = null
    /**
     * Only the prepared listener sets this to true, and play() does nothing while it is false, so
     * taps that arrive before preparation finishes are ignored.
     */
    private var isPrepared = false
    private var mTimer: Timer? = null
    private var filePath: String? = null
    private var mFormatList: MutableList<ButtonModel>? = null
    private var mAudioBean: AudioBean? = null
    private var ffmpegHandler: FFmpegHandler? = null
    /**
     * The default matches the entry that initData creates already checked. The grid click handler
     * replaces it, and etractAudio uses it only as the extension of the output file.
     */
    private var format = "mp3"
    /**
     * This is the name suggested in the edit dialog, and it is replaced by whatever text the user
     * confirms.
     */
    var audioName = "音频" + TimeUtils.stampToDate(System.currentTimeMillis(), "yyyyMMddHHmmss")

    override fun getLayoutResId(): Int {
        return R.layout.activity_trans_format
    }

    override fun initData() {
        val bundle = intent.extras
        // The "audioBean" extra is required, because the non-null assertion and the cast throw if
        // the bundle or the value is missing.
        mAudioBean = bundle!!.getSerializable("audioBean") as AudioBean
        filePath = mAudioBean!!.path
        // Each entry's list position equals its id, and the click handler relies on that by
        // indexing the list directly with the clicked position.
        mFormatList = ArrayList()
        mFormatList!!.add(ButtonModel(0, "mp3", 0, true))
        mFormatList!!.add(ButtonModel(1, "aac", 0, false))
        mFormatList!!.add(ButtonModel(2, "flac", 0, false))
        mFormatList!!.add(ButtonModel(3, "m4a", 0, false))
        mFormatList!!.add(ButtonModel(4, "wav", 0, false))
    }

    override fun init() {
        super.init()
        if (ToolUtils.isNavigationBarShow(this)) {
            ToolUtils.initActivity(findViewById<ConstraintLayout>(R.id.constraintLayout))
        }
        val tv_title = findViewById<TextView>(R.id.tv_title)
        tv_title.text = resources.getString(R.string.txt_trans_format)
        val tv_format_name = findViewById<TextView>(R.id.tv_format_name)
        // The displayed name is the bean's title followed by the suffix taken from the file path.
        tv_format_name.text = mAudioBean!!.title + FileUtils.getFileSuffix(filePath!!)
        initMediaPlayer()
        val rv_format = findViewById<RecyclerView>(R.id.rv_format)
        rv_format.layoutManager = GridLayoutManager(this, 3)
        val adapter = AudioFormatAdapter(this, R.layout.item_format, mFormatList)
        rv_format.adapter = adapter
        adapter.setOnItemClickListener(object : IOnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                // This keeps a single selection: every entry is cleared, then only the clicked one
                // is checked, and the whole grid is redrawn.
                for (model in mFormatList!!) {
                    model.checked = false
                }
                mFormatList!![position].checked = true
                format = mFormatList!![position].name
                adapter.notifyDataSetChanged()
            }
        })
        initViewsWithClick(R.id.iv_back, R.id.btn_trans_save, R.id.btn_trans_play, R.id.tv_trans_backward, R.id.tv_trans_forward)
        // The FFmpeg work reports back through mHandler using the message codes handled there.
        ffmpegHandler = FFmpegHandler(mHandler)
    }

    private fun initMediaPlayer() {
        // Any previous player is released first, so calling this again does not leave an old
        // player holding resources.
        releasePlayer()
        try {
            mMediaPlayer = MediaPlayer()
            setPrepareListener()
            mMediaPlayer!!.setDataSource(filePath)
            // Preparation is asynchronous; the prepared listener only marks the player ready, so
            // playback starts only when the play button is tapped after that.
            mMediaPlayer!!.prepareAsync()
        } catch (e: IOException) {
            e.printStackTrace()
            // A player without a source can't play or seek; the null checks skip it.
            mMediaPlayer!!.release()
            mMediaPlayer = null
        }
    }

    /**
     * 初始化MediaPlayer监听事件
     */
    private fun setPrepareListener() {
        if (mMediaPlayer == null) return
        mMediaPlayer!!.setOnPreparedListener { isPrepared = true }
        mMediaPlayer!!.setOnCompletionListener { audioComplete() }
    }

    /**
     * 释放播放器
     */
    private fun releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer!!.stop()
            mMediaPlayer!!.release()
            mMediaPlayer = null
        }
    }

    /*播放完成：回到开头并重置播放按钮图标*/
    private fun audioComplete() {
        // Seeking to 0 makes the next tap on play start from the beginning.
        seekTo(0)
        setPlayPauseViewIcon(false)
    }

    /**
     * 设置播放/暂停按钮图标
     */
    private fun setPlayPauseViewIcon(isPlaying: Boolean) {
        findViewById<ImageButton>(R.id.btn_trans_play).setImageResource(if (isPlaying) R.mipmap.btn_zt else R.mipmap.btn_bf)
    }

    private fun play() {
        if (mMediaPlayer == null || !isPrepared) return
        if (!mMediaPlayer!!.isPlaying) {
            mMediaPlayer!!.start()

            //计时器，延时0开始，每1000毫秒发送一次消息；上一次播放的计时器先取消
            mTimer?.cancel()
            mTimer = Timer()
            mTimer!!.schedule(object : TimerTask() {
                override fun run() {
                    mHandler.sendEmptyMessage(1234)
                }
            }, 0, 1000)
        } else {
            mMediaPlayer!!.pause()
        }
        // The icon is set from the player's state after the toggle, so it shows the pause image
        // only while the player is actually playing.
        setPlayPauseViewIcon(mMediaPlayer!!.isPlaying)
    }

    private fun seekTo(msec: Long) {
        // This assumes a non-null player, and both click cases check that before calling.
        // MediaPlayer takes an Int in milliseconds, so the Long offset is narrowed here.
        mMediaPlayer!!.seekTo(msec.toInt())
    }

    override fun onViewClick(v: View?) {
        when (v!!.id) {
            R.id.iv_back -> finish()
            R.id.btn_trans_save -> showEditDialog()
            R.id.btn_trans_play -> play()
            R.id.tv_trans_backward -> if (mMediaPlayer != null) {
                seekTo(mMediaPlayer!!.currentPosition - 5000L)
            }
            R.id.tv_trans_forward -> if (mMediaPlayer != null) {
                // Each tap jumps 5000 ms, so at a position of 12000 ms a forward tap seeks to
                // 17000 ms.
                seekTo(mMediaPlayer!!.currentPosition + 5000L)
            }
            else -> {
            }
        }
    }

    private fun showEditDialog() {
        val editDialog = EditDialog(this)
        editDialog.setEditName(audioName)
        editDialog.show()
        // The listeners are attached after show(), so they take effect for taps made once the
        // dialog is visible. Confirming stores the new name before starting the conversion,
        // because etractAudio reads audioName.
        editDialog.setOnCancelListener(object : EditDialog.IOnCancelListener {
            override fun onClick(dialog: Dialog) {
                dialog.cancel()
            }
        })
        editDialog.setOnComfirmListener(object : EditDialog.IOnComfirmListener {
            override fun onClick(dialog: Dialog, content: String) {
                audioName = content
                etractAudio()
                dialog.dismiss()
            }
        })
    }

    private fun etractAudio() {
        // For example, a name of "a" with format "flac" gives VIDEO_TO_AUDIO + "a.flac". The
        // command is built from the source path and this destination only.
        val dest = FileUtils.VIDEO_TO_AUDIO + audioName + "." + format
        val commands = FFmpegUtils.extractAudio(filePath, dest)
        if (ffmpegHandler != null) {
            ffmpegHandler!!.executeFFmpegCmd(commands)
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * these messages run on that thread. Code 1002 carries progress in arg1, 9012 shows the
     * loading view, and 1112 marks the end of the conversion.
     */
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1002 -> updateLoading(msg.arg1)
                9012 -> showLoading()
                1112 -> {
                    dimissLoading()
                    Tools.showToast("${audioName}已保存至文件库！")
                    // The output folder is created if needed and then scanned. Only after the scan
                    // completes is the MessageEvent posted and MainActivity opened.
                    FileUtils.scanFile(MediaScannerConnection.OnScanCompletedListener { _, _ ->
                        val messageEvent = MessageEvent()
                        messageEvent.id = 1
                        messageEvent.index = 1
                        messageEvent.position = 3
                        EventBus.getDefault().post(messageEvent)
                        ActivityManager.go2Activity(this@TransFormatActivity, MainActivity::class.java)
                    }, FileUtils.mkDir(FileUtils.VIDEO_TO_AUDIO))
                }
                else -> {}
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released, the timer is stopped so it sends no more ticks, and pending
        // messages are removed, so nothing reaches the views after destruction.
        releasePlayer()
        mTimer?.cancel()
        mHandler.removeCallbacksAndMessages(null)
    }

}
