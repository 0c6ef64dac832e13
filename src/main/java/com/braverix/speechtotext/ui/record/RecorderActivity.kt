/*
 * Records audio to a WAV file through the RecordManager singleton, feeding its spectrum data to a
 * waveform view and its elapsed time to a label. The manager is configured and its listeners
 * registered in init, before clicks are wired, so the operate button never reaches an unconfigured
 * recorder. isStart and isPause together decide whether the next press starts, resumes or pauses.
 * The result listener stores the finished file in mRecordFile, which remake and confirmed exit
 * delete. Saving renames, stops, scans the record directory, then posts a MessageEvent and
 * finishes.
 */
package com.braverix.speechtotext.ui.record

import android.app.Dialog
import android.media.MediaScannerConnection
import android.view.KeyEvent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.braverix.speechtotext.R
import com.braverix.speechtotext.ui.MyApplication
import com.braverix.speechtotext.ui.base.BaseActivity
import com.braverix.speechtotext.ui.dialog.EditDialog
import com.braverix.speechtotext.ui.dialog.TipsDialog
import com.braverix.speechtotext.ui.model.MessageEvent
import com.braverix.speechtotext.utils.DataCleanManager
import com.braverix.speechtotext.utils.FileUtils
import com.braverix.speechtotext.utils.TimeUtils
import com.braverix.speechtotext.utils.Tools
import com.braverix.speechtotext.utils.ToolUtils
import com.braverix.speechtotext.widget.AudioWaveView
import com.zlw.main.recorderlib.RecordManager
import com.zlw.main.recorderlib.recorder.RecordConfig
import com.zlw.main.recorderlib.recorder.RecordHelper
import com.zlw.main.recorderlib.recorder.listener.RecordFftDataListener
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener
import com.zlw.main.recorderlib.recorder.listener.RecordTimeListener
import com.zlw.main.recorderlib.utils.Logger

import org.greenrobot.eventbus.EventBus

import java.io.File
import java.util.Locale

class RecorderActivity : BaseActivity() {
    private val TAG = RecorderActivity::class.java.simpleName
    /**
     * Obtained from getInstance, so every setting and listener below is applied to the shared
     * instance.
     */
    internal val mRecordManager: RecordManager = RecordManager.getInstance()
    /**
     * Fixed once per activity instance: a prefix plus a 14-digit yyyyMMddHHmmss timestamp, so two
     * screens opened within the same second get the same default name.
     */
    private var recordName: String
    private var isPause: Boolean = false
    private var isStart: Boolean = false
    /**
     * Stays null until onResult delivers a file, so remake and exit only delete once a result has
     * arrived.
     */
    private var mRecordFile: File? = null

    init {
        recordName = "录音" + TimeUtils.stampToDate(System.currentTimeMillis(), "yyyyMMddHHmmss")
    }

    override fun getLayoutResId(): Int = R.layout.activity_recorder

    override fun initData() {

    }

    override fun init() {
        super.init()
        if (ToolUtils.isNavigationBarShow(this)) {
            ToolUtils.initActivity(findViewById<ConstraintLayout>(R.id.constraintLayout))
        }
        val tv_title = findViewById<TextView>(R.id.tv_title)
        tv_title.text = resources.getString(R.string.txt_home_record)
        // Runs before initViewsWithClick so format, directory, name and listeners are in place
        // before any button can start recording.
        initRecord()
        initViewsWithClick(R.id.iv_back, R.id.btn_operate, R.id.tv_save, R.id.tv_remake)
    }

    private fun initRecord() {
        mRecordManager.init(MyApplication.instance(), false)
        mRecordManager.changeFormat(RecordConfig.RecordFormat.WAV)
        val locale = Locale.getDefault()
        // The path is the created record directory with a trailing slash appended.
        mRecordManager.changeRecordDir(
            String.format(
                locale, "%s/", FileUtils.mkDir(
                    FileUtils.getRECORD()
                )
            )
        )
        mRecordManager.recordFileName(recordName)
        initRecordEvent()
    }

    private fun initRecordEvent() {
        // 状态监听
        mRecordManager.setRecordStateListener(object : RecordStateListener {
            override fun onStateChange(state: RecordHelper.RecordState?) {
                Logger.i(TAG, "onStateChange %s", state!!.name)
            }

            override fun onError(error: String?) {
                Logger.i(TAG, "onError %s", error)
            }
        })
        // 录音数据监听
        mRecordManager.setRecordFftDataListener(object : RecordFftDataListener {
            override fun onFftData(data: ByteArray) {
                // The view is looked up again on every spectrum callback rather than cached.
                val audioWaveView = findViewById<AudioWaveView>(R.id.audioWaveView)
                audioWaveView.setWaveData(data)
            }
        })
        // 录音时间进度回调
        mRecordManager.setRecordTimeListener(object : RecordTimeListener {
            override fun onTime(time: Long) {
                val tv_recorder_time = findViewById<TextView>(R.id.tv_recorder_time)
                tv_recorder_time.text = TimeUtils.formatTime(time)
            }
        })
        mRecordManager.setRecordResultListener(object : RecordResultListener {
            override fun onResult(result: File) {
                // Overwritten by each new result, so only the most recent recording is tracked for
                // deletion.
                mRecordFile = result.absoluteFile
            }
        })
    }

    /**
     * If recording, pause. Otherwise resume when paused, or start fresh when neither flag is set.
     * Remake and save become visible after the first press and stay visible.
     */
    private fun doPlay() {
        if (isStart) {
            doPause()
        } else {
            if (isPause) {
                mRecordManager.resume()
            } else {
                mRecordManager.start()
            }
            val btn_operate = findViewById<ImageButton>(R.id.btn_operate)
            btn_operate.setImageResource(R.mipmap.btn_zt)
            isStart = true
        }
        val tv_remake = findViewById<TextView>(R.id.tv_remake)
        tv_remake.visibility = View.VISIBLE
        val tv_save = findViewById<TextView>(R.id.tv_save)
        tv_save.visibility = View.VISIBLE
    }

    private fun doPause() {
        mRecordManager.pause()
        val btn_operate = findViewById<ImageButton>(R.id.btn_operate)
        btn_operate.setImageResource(R.mipmap.btn_bf)
        // isPause stays true until doStop, so the next press calls resume instead of start.
        isPause = true
        isStart = false
    }

    /**
     * Clearing both flags means the next press calls start rather than resume.
     */
    internal fun doStop() {
        mRecordManager.stop()
        val btn_operate = findViewById<ImageButton>(R.id.btn_operate)
        btn_operate.setImageResource(R.mipmap.btn_ly)
        isPause = false
        isStart = false
    }

    override fun onStop() {
        super.onStop()
        // Stops the recording whenever the activity leaves the foreground, so returning requires a
        // new start.
        doStop()
    }

    override fun onViewClick(view: View?) {
        when (view!!.id) {
            R.id.iv_back -> showTipsDialog()
            R.id.btn_operate -> doPlay()
            R.id.tv_remake -> {
                // Stops first, then deletes the file from the latest result, if one has been set.
                doStop()
                if (mRecordFile != null) {
                    DataCleanManager.deleFile(mRecordFile)
                }
            }
            R.id.tv_save -> {
                // Pausing keeps audio from being captured while the name dialog is open;
                // cancelling leaves the recording paused.
                doPause()
                showEditDialog()
            }
        }
    }

    private fun showTipsDialog() {
        val dialog = TipsDialog(this)
        dialog.setData("温馨提示", "现在退出，录音文件将不被保存。")
        dialog.show()
        dialog.setOnCancelListener("取消", object : TipsDialog.IOnCancelListener {
            override fun onClick(dialog: Dialog) {
                dialog.cancel()
            }
        })
        dialog.setOnComfirmListener("确定", object : TipsDialog.IOnComfirmListener {
            override fun onClick(dialog: Dialog) {
                dialog.dismiss()
                // The file is deleted before finish, so leaving through this dialog keeps no
                // recording.
                if (mRecordFile != null) {
                    DataCleanManager.deleFile(mRecordFile)
                }
                this@RecorderActivity.finish()
            }

        })
    }

    private fun showEditDialog() {
        val dialog = EditDialog(this)
        dialog.setEditName(recordName)
        dialog.show()
        dialog.setOnCancelListener(object : EditDialog.IOnCancelListener {
            override fun onClick(dialog: Dialog) {
                dialog.cancel()
            }
        })
        dialog.setOnComfirmListener(object : EditDialog.IOnComfirmListener {
            override fun onClick(dialog: Dialog, content: String) {
                // The entered name is passed to the manager while still paused, before doStop
                // calls stop.
                mRecordManager.changeFileName(content)
                doStop()
                dialog.dismiss()
                Tools.showToast("录音文件保存成功！")
                // The activity finishes only inside the scan-completion callback, after the event
                // has been posted, not right after the toast.
                FileUtils.scanFile(
                    MediaScannerConnection.OnScanCompletedListener { _, _ ->
                        val event = MessageEvent()
                        event.id = 1
                        event.index = 1
                        event.position = 4
                        EventBus.getDefault().post(event)
                        finish()
                    }, FileUtils.mkDir(FileUtils.getRECORD())
                )
            }
        })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed and routed to the exit dialog, so the user must confirm before
        // leaving and losing the recording.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showTipsDialog()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
