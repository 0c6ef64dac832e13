/*
 * Shows one converted recording with its title, its transcript and a player for its audio, and
 * offers renaming, cutting, formatting, copying and sharing. initData takes the AudioBean and its
 * path from the intent extras. init fills the views, builds a MediaPlayer that prepares
 * asynchronously, wires the seek bar and registers the click handlers. Once the player is
 * prepared, play starts it along with a Timer whose ticks reach mHandler, which moves the seek bar
 * and time label on the main thread. Editing the title copies the file to a new name and deletes
 * the old one; when the scan completes, getNewAudioList replaces the database and MediaStore
 * entries.
 */
package com.braverix.speechtotext.ui.audio

import android.app.Dialog
import android.media.MediaPlayer
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.braverix.speechtotext.R
import com.braverix.speechtotext.db.DBManager
import com.braverix.speechtotext.ui.base.BaseActivity
import com.braverix.speechtotext.ui.dialog.ShareDialog
import com.braverix.speechtotext.ui.model.AudioBean
import com.braverix.speechtotext.utils.ActivityManager
import com.braverix.speechtotext.utils.DataCleanManager
import com.braverix.speechtotext.utils.FileUtils
import com.braverix.speechtotext.utils.ShareUtils
import com.braverix.speechtotext.utils.TimeUtils
import com.braverix.speechtotext.utils.ToolUtils
import com.braverix.speechtotext.utils.Tools
import com.umeng.socialize.bean.SHARE_MEDIA
import java.io.File
import java.io.IOException
import java.util.Timer
import java.util.TimerTask

/**
 * @desc  转换成功
 */

class TransSuccActivity : BaseActivity() {
    /*
     *重写的地方
     * */
    override fun getLayoutResId(): Int {
        return R.layout.activity_trans_succ
    }

    /**
     * init reads mAudioBean and filePath, so both must be set here first; if the "audioBean" extra
     * is absent, the cast to AudioBean throws.
     */
    override fun initData() {
        val intent = getIntent()
        val bundle = intent.getExtras()
        mAudioBean = bundle.getSerializable("audioBean") as AudioBean
        filePath = mAudioBean.path
    }

    override fun init() {
        super.init()
        if (ToolUtils.isNavigationBarShow(this)) {
            ToolUtils.initActivity(findViewById<ConstraintLayout>(R.id.constraintLayout)) //如果有底部虚拟按键的话
        }
        findViewById<EditText>(R.id.edt_title).setText(mAudioBean.title)
        // The rename runs when the keyboard's editor action fires, not on every keystroke;
        // returning true tells the view the action was handled.
        findViewById<EditText>(R.id.edt_title).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // The first occurrence of the old title in the file name is replaced by the edited
                // text; folders stay. For example, "/a/a.mp3" with title "a" and new text "b" gives
                // "/a/b.mp3".
                val name = File(filePath).name
                val newpath = filePath!!.removeSuffix(name) + name.replaceFirst(mAudioBean.title, findViewById<EditText>(R.id.edt_title).getText().toString())
                // An unchanged path would copy the file onto itself, emptying it, and then delete it.
                if (newpath == filePath) return false
                // The old file is deleted only after a successful copy, so a failed copy leaves
                // the original in place under its old name.
                val isSuccess = FileUtils.copyFileTo(File(filePath), File(newpath))
                if (isSuccess) {
                    DataCleanManager.deleFile(File(filePath))
                    // Later renames start from this path, so a second edit is applied to the
                    // already renamed file.
                    filePath = newpath
                    Tools.showToast("修改成功")
                    // The callback receives the transcript as currently shown and the old album,
                    // which getNewAudioList uses to choose the folder to look in.
                    FileUtils.scanFile(MediaScannerConnection.OnScanCompletedListener { _, _ ->
                        getNewAudioList((findViewById<TextView>(R.id.tv_trans_content)).getText().toString(), mAudioBean.album)
                    }, newpath)

                } else {
                    Tools.showToast("修改失败")
                }
                return isSuccess
            }
        })
        findViewById<TextView>(R.id.tv_trans_content).setText(mAudioBean.contentTxt)
        initMediaPlayer()
        initSeekBar()
        initViewsWithClick(R.id.iv_back, R.id.btn_trans_play, R.id.tv_trans_backward, R.id.tv_trans_forward, R.id.tv_trans_cut, R.id.tv_trans_copy, R.id.tv_trans_format, R.id.tv_trans_share)
    }

    //seekBar设置监听事件
    private fun initSeekBar() {
        // Seeking happens only when the finger lifts, so a drag causes one seek instead of many;
        // progress is in milliseconds because onPrepared sets the max to the duration.
        findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                mMediaPlayer?.seekTo(seekBar.progress)
            }
        })
    }

    private fun initMediaPlayer() {
        // Any earlier player is released first, so calling this again does not leave a second
        // player holding the audio.
        releasePlayer()
        try {
            mMediaPlayer = MediaPlayer()
            // The listeners are attached before prepareAsync, so onPrepared cannot fire before
            // anything listens for it.
            setPrepareListener()
            mMediaPlayer!!.setDataSource(filePath)
            mMediaPlayer!!.prepareAsync()
        } catch (e: IOException) {
            e.printStackTrace()
            // A player without a source can't play or seek; the null checks skip it.
            mMediaPlayer!!.release()
            mMediaPlayer = null
        }

    }

    //设置准备监听事件
    private fun setPrepareListener() {
        // Returns quietly when no player exists.
        if (mMediaPlayer == null) return
        //给 seekBar设置最大值，以及音频总时长设置
        mMediaPlayer?.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(mp: MediaPlayer) {
                // The duration in milliseconds becomes the seek bar's max, so a 65000 ms file
                // gives max 65000 and a progress of 30000 means 30 s in.
                val duration = mp.getDuration()
                findViewById<TextView>(R.id.tv_audio_duration).setText(TimeUtils.formatTime(duration.toLong()))
                findViewById<SeekBar>(R.id.seekBar).setMax(duration)
                // play waits for this flag, since a player that is still preparing cannot be
                // started.
                isPrepared = true
            }
        })

        mMediaPlayer!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: MediaPlayer) {
                audioComplete()
            }
        })

    }

    /**
     * Stops, releases and clears the player, so the null checks elsewhere skip it afterwards.
     */
    private fun releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer!!.stop()
            mMediaPlayer!!.release()
            mMediaPlayer = null
        }
    }

    //音频播放结束后的操作
    private fun audioComplete() {
        // After playback ends, the player rewinds to the start and the button shows the play icon
        // again.
        seekTo(0)
        setPlayPauseViewIcon(false)
    }

    private fun setPlayPauseViewIcon(isPlaying: Boolean) {
        // btn_zt is shown while playing and btn_bf while stopped or paused.
        findViewById<ImageButton>(R.id.btn_trans_play).setImageResource(if (isPlaying) R.mipmap.btn_zt else R.mipmap.btn_bf)
    }

    //播放，暂停
    private fun play() {
        // Taps before preparation finishes, or when no player exists, do nothing.
        if (mMediaPlayer != null && isPrepared) {
            if (!mMediaPlayer!!.isPlaying()) {
                mMediaPlayer!!.start()
                // The timer thread can't touch views, so every 1000 ms, starting at once, it only
                // posts message 1234 to mHandler, which updates the time and seek bar. The timer
                // of an earlier play is cancelled first.
                mTimer?.cancel()
                mTimer = Timer()
                mTimer!!.schedule(object : TimerTask() {
                    override fun run() {
                        mHandler.sendEmptyMessage(1234)
                    }
                }, 0, 1000)
            } else
                mMediaPlayer!!.pause()
            // The icon follows the player's real state after start or pause.
            setPlayPauseViewIcon(mMediaPlayer!!.isPlaying())
        }
    }

    private fun seekTo(msec: Long) {
        // Positions are carried as Long and narrowed to the Int that MediaPlayer.seekTo takes.
        mMediaPlayer!!.seekTo(msec.toInt())
    }

    override fun onViewClick(v: View?) {
        // One bundle serves both the cut and the format screens, and each of them receives the
        // current mAudioBean.
        val bundle = Bundle()

        when (v!!.getId()) {
            R.id.iv_back -> finish()
            R.id.btn_trans_play -> play()
            //快进
            R.id.tv_trans_forward -> if (mMediaPlayer != null) seekTo(mMediaPlayer!!.currentPosition + 5000L)
            //快退
            R.id.tv_trans_backward -> if (mMediaPlayer != null) seekTo(mMediaPlayer!!.currentPosition - 5000L)
            //剪切
            R.id.tv_trans_cut -> {
                bundle.putSerializable("audioBean", mAudioBean)
                // After a rename, the bean passed here is the one getNewAudioList read back, so
                // the cut screen sees the new path.
                ActivityManager.go2Activity(this, CutAudioActivity::class.java, bundle)
            }
            //复制
            R.id.tv_trans_copy -> {
                Tools.copyClipboard((findViewById<TextView>(R.id.tv_trans_content)).getText().toString())
            }
            //格式化
            R.id.tv_trans_format -> {
                bundle.putSerializable("audioBean", mAudioBean)
                ActivityManager.go2Activity(this, TransFormatActivity::class.java, bundle)
            }
            //分享
            R.id.tv_trans_share -> showShareDialog()
        }
    }

    private fun showShareDialog() {
        val shareDialog = ShareDialog(this)
        // The dialog is shown first and gets its listener afterwards; the listener is called with
        // the position of the chosen target.
        shareDialog.show()
        shareDialog.setOnComfirmListener(object : ShareDialog.IOnComfirmListener {
            override fun onClick(dialog: Dialog, position: Int) {
                // Positions 0 to 3 each share the same title, text and icon to a different
                // SHARE_MEDIA target; any other position does nothing.
                when (position) {
                    0 -> ShareUtils.shareWeb(this@TransSuccActivity, "http://www.speech-share.example/", resources.getString(R.string.app_name), resources.getString(R.string.txt_share_content), "", R.mipmap.ic_launcher, SHARE_MEDIA.QQ)
                    1 -> ShareUtils.shareWeb(this@TransSuccActivity, "http://www.speech-share.example/", resources.getString(R.string.app_name), resources.getString(R.string.txt_share_content), "", R.mipmap.ic_launcher, SHARE_MEDIA.QZONE)

                    2 -> ShareUtils.shareWeb(this@TransSuccActivity, "http://www.speech-share.example/", resources.getString(R.string.app_name), resources.getString(R.string.txt_share_content), "", R.mipmap.ic_launcher, SHARE_MEDIA.WEIXIN)

                    3 -> ShareUtils.shareWeb(this@TransSuccActivity, "http://www.speech-share.example/", resources.getString(R.string.app_name), resources.getString(R.string.txt_share_content), "", R.mipmap.ic_launcher, SHARE_MEDIA.WEIXIN_CIRCLE)

                }
            }
        })
    }

    /**
     * Null whenever there is no usable player, whether none has been built, setup failed or the
     * activity is being destroyed.
     */
    private var mMediaPlayer: MediaPlayer? = null
    private var isPrepared = false
    /**
     * Holds the tick timer of the latest play so it can be cancelled on replay and on destroy.
     */
    private var mTimer: Timer? = null

    /**
     * Built while the activity is constructed on the main thread, so its messages are handled
     * there and it may touch views.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Only message 1234 from the play timer is handled; the current time and seek position
            // come from the same player position.
            if (msg.what == 1234) {
                if (mMediaPlayer != null) {
                    (findViewById<TextView>(R.id.tv_trans_curTime)).setText(TimeUtils.formatTime(mMediaPlayer!!.getCurrentPosition().toLong()))
                    (findViewById<SeekBar>(R.id.seekBar)).setProgress(mMediaPlayer!!.getCurrentPosition())
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released before the timer stops, so a tick that is already queued finds no
        // player and the null check skips it.
        releasePlayer()
        mTimer?.cancel()
        // Queued tick messages are dropped so none of them runs after the activity is gone.
        mHandler.removeCallbacksAndMessages(null)
    }
    private lateinit var  mAudioBean: AudioBean

    /**
     * Starts as the bean's path and changes with each successful rename; the player keeps the
     * source it was built with.
     */
    private var filePath: String? = null

    internal fun getNewAudioList(content: String, album: String?) {
        // The old database entry and MediaStore row are removed by the old bean's id before a
        // replacement is looked up.
        DBManager.getInstance(this).deleteAudio(mAudioBean)
        this.contentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID + "='" + mAudioBean.id + "'", null)


        // Each known album limits the query to paths containing that album's folder; any other
        // album leaves where null, so every external audio row matches.
        var where: String? = null

        when (album) {
            ("Record") -> where = MediaStore.Audio.Media.DATA + " LIKE '%" + FileUtils.getRECORD() + "%'"
            ("VideoToAudio") -> where = MediaStore.Audio.Media.DATA + " LIKE '%" + FileUtils.getVIDEO_TO_AUDIO() + "%'"
            ("AudioToTxt") -> where = MediaStore.Audio.Media.DATA + " LIKE '%" + FileUtils.getAUDIO_TO_TXT() + "%'"
            ("AudioCut") -> where = MediaStore.Audio.Media.DATA + " LIKE '%" + FileUtils.getAUDIO_CUT() + "%'"
        }

        val cursor = getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, where, null, null)
        // Only the last row the query returns is taken. With no rows, nothing is inserted and the
        // old entry stays deleted.
        if (cursor!!.moveToLast()) {
            val id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID))
            val title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE))
            val album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM))
            val artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST))
            val displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME))
            val mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE))
            val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA))
            val duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)).toLong()
            val size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE))
            val date = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED))
            val bean = AudioBean()
            bean.id = id
            bean.title = title
            bean.album = album
            bean.artist = artist
            bean.displayName = displayName
            bean.mimeType = mimeType
            bean.path = path
            bean.duration = duration
            bean.size = size
            // MediaStore gives DATE_MODIFIED in seconds and the bean keeps milliseconds, so 1500
            // becomes 1500000.
            bean.date = date * 1000
            // The recording counts as transcribed only when the text shown on screen is not empty.
            bean.isToTxt = !TextUtils.isEmpty(content)
            bean.contentTxt = content
            DBManager.getInstance(this).insertAudio(bean)
            // The screen goes on with the renamed entry, so a later rename, cut or format uses it.
            mAudioBean = bean
        }
        // The cursor is closed whether or not a row was found.
        cursor.close()
    }

}
