/*
 * Lets the user pick an output audio format and a file name for a chosen video, then runs an
 * FFmpeg audio extraction and reports its progress. initData reads the source path from the
 * intent's "url" extra and builds five format buttons, which init hands to a two-column grid
 * adapter; tapping a button sets the shared format field. The next button opens a name dialog
 * whose confirm handler stores audioName and calls etractAudio, which builds the output path and
 * command for the FFmpegHandler. mHandler, given to that FFmpegHandler, drives the loading dialog
 * and, at the end, scans the output folder, posts an EventBus event and opens MainActivity.
 */
package com.braverix.speechtotext.ui.videotoaudio

import android.app.Dialog
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.view.View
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
import com.braverix.speechtotext.ui.model.ButtonModel
import com.braverix.speechtotext.ui.model.MessageEvent
import com.braverix.speechtotext.utils.ActivityManager
import com.braverix.speechtotext.utils.FileUtils
import com.braverix.speechtotext.utils.TimeUtils
import com.braverix.speechtotext.utils.Tools
import com.braverix.speechtotext.utils.ToolUtils

import org.greenrobot.eventbus.EventBus

class ExtractAudioActivity : BaseActivity(){
    //表格数据
    private var mFormatList: MutableList<ButtonModel>? = null

    /**
     * Extension of the output file; it starts as mp3 to match the button initData marks checked,
     * and is replaced by the name of whichever button is tapped.
     */
    private var format: String = "mp3"
    /**
     * Created in init with mHandler; while it is still null, etractAudio runs nothing.
     */
    private var ffmpegHandler: FFmpegHandler? = null
    private var filePath:String?=null
    /**
     * Default file name, fixed when the activity object is created: a prefix followed by the
     * current time as a 14-digit yyyyMMddHHmmss string; the name dialog can replace it.
     */
    var audioName="音频"+ TimeUtils.stampToDate(
        System.currentTimeMillis(),
        "yyyyMMddHHmmss"
    )

    override fun initData() {
        FileUtils.mkDir(FileUtils.getVIDEO_TO_AUDIO())
        var bundle=intent.extras
        // The !! throws if the activity was started without extras; a missing "url" key leaves
        // filePath null.
        filePath=bundle!!.getString("url")
        mFormatList = ArrayList<ButtonModel>()
        // Only the mp3 entry at index 0 starts checked, so the grid opens with a selection that
        // agrees with format.
        mFormatList!!.add(ButtonModel(0,"mp3",0,true))
        mFormatList!!.add(ButtonModel(1,"aac",0,false))
        mFormatList!!.add(ButtonModel(2,"flac",0,false))
        mFormatList!!.add(ButtonModel(3,"m4a",0,false))
        mFormatList!!.add(ButtonModel(4,"wav",0,false))
    }

    override fun init() {
        super.init()
        if (ToolUtils.isNavigationBarShow(this)) {
            ToolUtils.initActivity(
                findViewById<ConstraintLayout>(R.id.constraintLayout)
            )
        }

        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text= resources.getString(R.string.txt_voice_format)
        val rvFormat = findViewById<RecyclerView>(R.id.rv_format)
        rvFormat.layoutManager = GridLayoutManager(this, 2)
        val adapter = AudioFormatAdapter(this, R.layout.item_format, mFormatList)
        rvFormat.adapter = adapter
        adapter.setOnItemClickListener(object :
            IOnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                // Clearing every entry before checking the tapped one keeps a single selection;
                // tapping position 2, for example, leaves only flac checked and sets format to
                // "flac".
                for ( model in mFormatList!!){
                    model.checked = false
                }
                mFormatList!![position].checked = true
                format=mFormatList!![position].name
                // A full refresh covers both the row that lost its check and the row that gained
                // it.
                adapter.notifyDataSetChanged()
            }
        })

        initViewsWithClick(
            R.id.iv_back,
            R.id.tv_next,

        )
        // mHandler is set when the activity object is built, so it already exists here and can
        // receive the extraction's messages.
        ffmpegHandler = FFmpegHandler(mHandler)
    }


    override fun onViewClick(view: View?) {
        when (view!!.id) {
            R.id.iv_back -> {
               finish()
            }
            R.id.tv_next->{
                showEditDialog()
            }
        }
    }

    /**
     * 编辑名称
     * */
    private fun showEditDialog() {
        val dialog = EditDialog(this)
        dialog.setEditName(audioName)
        dialog.show()
        dialog.setOnCancelListener(object : EditDialog.IOnCancelListener{
            override fun onClick(dialog: Dialog) {
                dialog.cancel()
            }
        })
        dialog.setOnComfirmListener(object :
            EditDialog.IOnComfirmListener{
            override fun onClick(dialog: Dialog, content: String) {
                // Stored before extraction so both the output path and the later toast use the
                // typed name.
                audioName=content
                etractAudio()
                dialog.dismiss()
            }
        })

    }


    private fun etractAudio(){
        // Joins folder, name and extension; a name of clip with format aac gives the folder path
        // followed by clip.aac.
        val out_path = FileUtils.getVIDEO_TO_AUDIO() +audioName+"."+format
        val cmd = FFmpegUtils.extractAudio(filePath, out_path)
        if (ffmpegHandler != null) {
            ffmpegHandler!!.executeFFmpegCmd(cmd)
        }
    }

    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Each code maps to one loading step: one shows the dialog, one passes msg.arg1 to
            // updateLoading, one closes it and finishes up; any other code is ignored.
            when (msg.what) {
                9012 -> {
                    showLoading()
                }
                1002 -> {
                    updateLoading(msg.arg1)
                }
                1112 -> {
                    dimissLoading()
                    Tools.showToast("${audioName}已保存至文件库！")
                    // The event post and the jump to MainActivity happen only in the scan-complete
                    // callback, which FileUtils.scanFile is given along with the result of mkDir
                    // on the output folder.
                    FileUtils.scanFile(object : MediaScannerConnection.OnScanCompletedListener{
                        override fun onScanCompleted(path: String?, uri: Uri?) {
                            val messageEvent= MessageEvent()
                            messageEvent.id=1
                            messageEvent.index=1
                            messageEvent.position=3
                            EventBus.getDefault().post(messageEvent)
                            ActivityManager.go2Activity(this@ExtractAudioActivity, MainActivity::class.java)
                        }
                    },FileUtils.mkDir(FileUtils.getVIDEO_TO_AUDIO()))

                }
            }
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Drops queued messages so no loading or navigation step runs after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_extract_audio
    }
}
