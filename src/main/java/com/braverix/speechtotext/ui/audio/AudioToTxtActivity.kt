/*
 * Shows the details of one audio item and transcribes it on the server when the user taps the
 * convert button. The flow is a chain of async callbacks. checkTime asks the server whether the
 * user has enough time left, voiceFileToWord uploads the file to get a task id, and getConvResult
 * polls that task until it finishes. On completion the transcript is stored on the shared
 * mAudioBean, the audio may be copied into the transcription folder, and the bean is saved to the
 * database and handed to the result screen. If time is short, a tips dialog offers a purchase page
 * instead.
 */
package com.braverix.speechtotext.ui.audio

import android.app.Dialog
import android.media.MediaScannerConnection
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.braverix.speechtotext.R
import com.braverix.speechtotext.db.DBManager
import com.braverix.speechtotext.network.https.HttpsManager
import com.braverix.speechtotext.network.listener.IDisponseDataListener
import com.braverix.speechtotext.ui.WebActivity
import com.braverix.speechtotext.ui.base.BaseActivity
import com.braverix.speechtotext.ui.dialog.TipsDialog
import com.braverix.speechtotext.ui.model.AudioBean
import com.braverix.speechtotext.ui.model.CheckTimeModel
import com.braverix.speechtotext.ui.model.ConvResultModel
import com.braverix.speechtotext.ui.model.UploadFileModel
import com.braverix.speechtotext.utils.ActivityManager
import com.braverix.speechtotext.utils.DataCleanManager
import com.braverix.speechtotext.utils.FileUtils
import com.braverix.speechtotext.utils.MD5Util
import com.braverix.speechtotext.utils.SharedPreferencesUtils
import com.braverix.speechtotext.utils.TimeUtils
import com.braverix.speechtotext.utils.ToolUtils
import com.braverix.speechtotext.utils.Tools

import java.io.File

class AudioToTxtActivity : BaseActivity() {

    /**
     * Filled from the launching intent in initData. Every other method reads or changes this same
     * instance, so it must be set before init or any click runs.
     */
    private lateinit var mAudioBean: AudioBean
    /**
     * Built once when the activity is created: a fixed prefix plus the creation time as 14 digits
     * (yyyyMMddHHmmss). It is later used as the base name of the copied audio file, so every copy
     * made by one activity instance gets the same name.
     */
    private var contentTxt: String =
        "文字" + TimeUtils.stampToDate(System.currentTimeMillis(), "yyyyMMddHHmmss");

    /**
     * The intent must carry extras with a serializable AudioBean under "audioBean". Missing extras
     * make the !! throw, and a different type makes the cast fail.
     */
    override fun initData() {
        mAudioBean = intent.extras!!.getSerializable("audioBean") as AudioBean
    }

    /**
     * Fills the labels from mAudioBean and from the cached user's remaining time, then registers
     * the two clickable views. The remaining time goes through formatSecTime, while the audio
     * duration goes through formatTime.
     */
    override fun init() {
        super.init()
        if (ToolUtils.isNavigationBarShow(this)) {
            ToolUtils.initActivity(findViewById(R.id.ll_root))
        }
        findViewById<TextView>(R.id.tv_title).text = resources.getString(R.string.txt_auidototxt_trans)
        findViewById<TextView>(R.id.tv_audio_title).text = mAudioBean.title
        findViewById<TextView>(R.id.tv_audio_format).text = FileUtils.getFileSuffix(mAudioBean.path)
        findViewById<TextView>(R.id.tv_audio_duration).text = TimeUtils.formatTime(mAudioBean.duration)
        findViewById<TextView>(R.id.tv_audio_size).text =
            DataCleanManager.formetFileSize(mAudioBean.size)
        findViewById<TextView>(R.id.tv_audio_availableTime).text =
            TimeUtils.formatSecTime(SharedPreferencesUtils.userBean.vip_times)
        findViewById<TextView>(R.id.tv_audio_time).text =
            TimeUtils.formatTime(mAudioBean.duration)
        initViewsWithClick(
            R.id.iv_back,
            R.id.btn_audtototxt_trans
        )
    }

    override fun getLayoutResId(): Int = R.layout.activity_audiototxt

    override fun onViewClick(v: View?) {
        // Only the back and convert views are registered in init, so these two ids are the only
        // cases handled.
        when (v!!.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.btn_audtototxt_trans -> {
                checkTime()
            }
        }
    }

    /**
     * 根据任务号获取转换结果
     */
    fun getConvResult(task_id: String) {
        // Sends duration / 1000 with integer division, so 65432 becomes 65. When the server
        // reports status 2, this method calls itself again with the task id from the response.
        // That repeats until a status of 1 or an error arrives.
        HttpsManager.getConvResult(
            task_id,
            SharedPreferencesUtils.userBean.id,
            mAudioBean.duration / 1000,
            object : IDisponseDataListener {
                override fun onSuccess(resultObj: Any?) {
                    var convResultModel = resultObj as ConvResultModel
                    if (convResultModel.code == 200) {
                        // Status 1 means the task is finished. The result text and the converted
                        // flag are set on mAudioBean before it is copied, saved and passed on, so
                        // every later step sees the transcript.
                        if (convResultModel.info.status == 1) {
                            dimissLoading()
                            Tools.showToast("转化完成")
                            var bundle = Bundle()
                            mAudioBean.setContentTxt(convResultModel.info.result)
                            mAudioBean.setIsToTxt(true)
                            //不在应用自有目录中的音频才复制一份到转文字目录
                            if (!(mAudioBean.path.contains("VideoToAudio")) &&
                                !(mAudioBean.path.contains("Record")) && !(mAudioBean.path.contains("AudioCut"))
                                && !(mAudioBean.path.contains("AudioToTxt"))
                            ) {
                                // Paths containing any of the four folder names are skipped. For
                                // example, ".../Music/a.mp3" is copied as the contentTxt name plus
                                // ".mp3" into the AUDIO_TO_TXT folder, while ".../Record/x.wav" is
                                // left where it is.
                                FileUtils.copyFileTo(
                                    File(mAudioBean.path),
                                    File(
                                        FileUtils.creatFile(
                                            FileUtils.AUDIO_TO_TXT + contentTxt + FileUtils.getFileSuffix(
                                                mAudioBean.path
                                            )
                                        )
                                    )
                                )
                                // Scans the whole AUDIO_TO_TXT folder rather than just the new
                                // file, and the completion callback ignores its result.
                                FileUtils.scanFile(
                                    MediaScannerConnection.OnScanCompletedListener { _, _ -> },
                                    FileUtils.mkDir(FileUtils.AUDIO_TO_TXT)
                                )
                            }
                            // The database row is written only after the transcript and flag are
                            // set, so it holds the finished result.
                            DBManager.getInstance(this@AudioToTxtActivity).insertAudio(mAudioBean)
                            //查看结果页面
                            bundle.putSerializable("audioBean", mAudioBean)
                            ActivityManager.go2Activity(
                                this@AudioToTxtActivity,
                                TransSuccActivity::class.java,
                                bundle
                            )
                        } else if (convResultModel.info.status == 2) {
                            // Status 2 means the task is still running. The loading view is set to
                            // 40 and the next poll is scheduled.
                            updateLoading(40)
                            // The 8-second wait runs on a new plain thread, so it does not block
                            // the UI thread. The next request is therefore issued from that
                            // background thread.
                            Thread(Runnable {
                                Thread.sleep(8000)
                                getConvResult(convResultModel.info.task_id)
                            }).start()
                        }
                    } else {
                        dimissLoading()
                        Tools.showToast(convResultModel.msg)
                    }
                }

                override fun onFailure(reasonObj: Any?) {
                    dimissLoading()
                    Tools.showToast("转化失败")
                }
            }
        )
    }

    /**
     * 音频文件转文字
     */
    private fun voiceFileToWord() {
        // Uploads the file at mAudioBean.path for the cached user id. A code other than 200 or a
        // failed request ends the flow and closes the loading view.
        HttpsManager.voiceFileToWord(
            SharedPreferencesUtils.userBean.id,
            File(mAudioBean.path),
            object : IDisponseDataListener {
                override fun onSuccess(resultObj: Any?) {
                    var uploadFileModel = resultObj as UploadFileModel
                    if (uploadFileModel.code == 200) {
                        // The task id from the upload response starts the polling loop.
                        getConvResult(uploadFileModel.info.task_id)
                    } else {
                        dimissLoading()
                        Tools.showToast(uploadFileModel.msg)
                    }
                }

                override fun onFailure(reasonObj: Any?) {
                    dimissLoading()
                    Tools.showToast("上传失败")
                }
            })

    }

    /**
     * 时长校验
     */
    private fun checkTime() {
        // Sends the user's id, token and the duration in whole seconds, so the server can compare
        // it with the time the user has left.
        HttpsManager.checkTime(
            SharedPreferencesUtils.userBean.id,
            SharedPreferencesUtils.userBean.token,
            mAudioBean.duration / 1000,
            object : IDisponseDataListener {
                override fun onSuccess(resultObj: Any?) {
                    var checkTimeModel = resultObj as CheckTimeModel
                    // Any value other than 1 is treated as not enough time: the server's message
                    // is shown and the purchase prompt opens.
                    if (checkTimeModel.info.time == 1) {
                        // The loading view opened here is closed either by an error code or a
                        // failed request in voiceFileToWord or getConvResult, or by getConvResult
                        // when the task finishes.
                        showLoading()
                        voiceFileToWord()
                    } else {
                        Tools.showToast(checkTimeModel.msg)
                        showTipsDialog()
                    }
                }

                override fun onFailure(reasonObj: Any?) {
                }
            })
    }

    /**
     * 显示可用时长不足
     */
    private fun showTipsDialog() {
        // The dialog is shown first, and its two button listeners are attached afterwards.
        var tipsDialog = TipsDialog(this)
        tipsDialog.setData("温馨提示", "您当前可用时长不足！")
        tipsDialog.show()

        tipsDialog.setOnCancelListener(
            "退出",
            object : TipsDialog.IOnCancelListener {
                override fun onClick(dialog: Dialog) {
                    dialog.cancel()
                }

            })

        tipsDialog.setOnComfirmListener(
            "开通会员",
            object : TipsDialog.IOnComfirmListener {
                override fun onClick(dialog: Dialog) {
                    // The purchase URL is built only when a cached user exists. Its query string
                    // carries the user id and the MD5 digest of the token.
                    if (SharedPreferencesUtils.userBean != null) {
                        //进入会员专享页面，拼接跳转url
                        val bundle = Bundle()
                        bundle.putString(
                            "url",
                            "https://shop.example/word/purchase?appid=3&version_id=100&qd=xiaopi&user_id=${
                                SharedPreferencesUtils.userBean.id
                            }&mdtk=${
                                MD5Util.string2MD5(
                                    SharedPreferencesUtils.userBean
                                        .token
                                )
                            }&from_fun=0"
                        )
                        ActivityManager.go2Activity(this@AudioToTxtActivity, WebActivity::class.java, bundle);
                    }
                    // Runs whether or not the web page was opened, so the dialog always closes
                    // after the confirm button.
                    dialog.dismiss()
                }

            })
    }


}
