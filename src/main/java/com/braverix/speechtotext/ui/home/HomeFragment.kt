/*
 * Runs a home screen with an ad banner, four feature buttons sized to the screen width, and a list
 * of recent audio files that can be played in place. The recent rows are rebuilt on every resume
 * from the database list plus MediaStore audio whose path contains FileUtils.getPATH(). Playback
 * state is shared by mMediaPlayer, pos, path and each AudioBean's status (1 while its row plays, 0
 * otherwise). A row tap creates a player, setPrepareListener wires its callbacks, and play() then
 * starts it. Button taps go through onViewClick, which sends users who are not logged in to
 * LoginActivity.
 */
package com.braverix.speechtotext.ui.home

import android.media.MediaPlayer
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvoro.lib_common_ui.recyclerview.listener.IOnItemClickListener
import com.braverix.speechtotext.R
import com.braverix.speechtotext.db.DBManager
import com.braverix.speechtotext.network.https.HttpsManager
import com.braverix.speechtotext.network.listener.IDisponseDataListener
import com.braverix.speechtotext.ui.WebActivity
import com.braverix.speechtotext.ui.adapter.BannerImageAdapter
import com.braverix.speechtotext.ui.adapter.RecentUsedAdapter
import com.braverix.speechtotext.ui.audio.AudioListActivity
import com.braverix.speechtotext.ui.base.BaseFragment
import com.braverix.speechtotext.ui.login.LoginActivity
import com.braverix.speechtotext.ui.model.AdModel
import com.braverix.speechtotext.ui.model.AudioBean
import com.braverix.speechtotext.ui.record.RecorderActivity
import com.braverix.speechtotext.ui.videotoaudio.VideoListActivity
import com.braverix.speechtotext.utils.ActivityManager
import com.braverix.speechtotext.utils.FileUtils
import com.braverix.speechtotext.utils.MD5Util
import com.braverix.speechtotext.utils.ScreenUtils
import com.braverix.speechtotext.utils.SharedPreferencesUtils
import com.braverix.speechtotext.utils.TimeUtils
import com.braverix.speechtotext.utils.Tools
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator

class HomeFragment : BaseFragment(){

    /**
     * Created in initData and handed to BannerImageAdapter as the same instance; getBannerImg
     * appends to it.
     */
    private var mBannerList: ArrayList<String>? = null
    private var mBannerAdapter: BannerImageAdapter? = null

    /**
     * The same instance is given to RecentUsedAdapter, so getAudioList's clear and addAll change
     * what the list shows before notifyDataSetChanged.
     */
    private var mRecentList: MutableList<AudioBean>? = null
    private var mAdapter: RecentUsedAdapter? = null

    private var mMediaPlayer: MediaPlayer? = null
    /**
     * Index of the row tied to mMediaPlayer; path is that row's file. The click handler, play()
     * and the completion listener all write status on the row at pos.
     */
    private var pos = 0
    private var path: String? = null


    override fun getLayoutResId(): Int {
        return R.layout.fragment_home
    }
    /**
     * init dereferences both lists with !!, so they must exist before it runs.
     */
    override fun initData() {
        mBannerList = ArrayList()

        mRecentList = ArrayList<AudioBean>()
    }

    override fun init() {
        super.init()
        /*---------------------banner初始化------------------------*/
        mBannerAdapter = BannerImageAdapter(mBannerList!!)
        val banner = requireView().findViewById<Banner<String, BannerImageAdapter>>(R.id.banner)
        banner.addBannerLifecycleObserver(this)
            .setIndicator(CircleIndicator(activity))
            .setBannerRound(20f)
            .setAdapter(mBannerAdapter)

        // initModel resizes the buttons, and getBannerImg then starts the ad request that fills
        // the banner asynchronously.
        initModel()
        getBannerImg()
        /*---------------------最近使用列表初始化------------------------*/
        val recentUsedView = requireView().findViewById<RecyclerView>(R.id.rv_recentUsed)
        recentUsedView.layoutManager = LinearLayoutManager(activity)
        mAdapter = RecentUsedAdapter(activity, R.layout.item_recent, mRecentList!!)
        recentUsedView.adapter = mAdapter
        // A tap on a row with status 1 pauses it through play(). Any other tap releases the
        // current player and builds a new one, so a paused row tapped again plays from the start.
        // Example: row 0 playing, tap row 2: the player is released, row 0 gets status 0, pos
        // becomes 2, path becomes row 2's file, and the prepared callback starts it.
        mAdapter!!.setPlayerListener(object : IOnItemClickListener {
            override fun onItemClick(v: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                if (mRecentList!![position].status == 1) {
                    play()
                } else {
                    releasePlayer()
                    // When the tapped row is already pos, path is reused and no other row needs
                    // resetting.
                    if (pos != position) {
                        mRecentList!![pos].status = 0
                        mAdapter!!.notifyItemChanged(pos)
                        pos = position
                        path = mRecentList!![pos].path
                    }
                    // setDataSource and prepareAsync can throw on a bad path. The player is then
                    // dropped, the user told, and the row's status stays unchanged.
                    try {
                        mMediaPlayer = MediaPlayer()
                        // The listeners are attached before prepareAsync so the prepared callback
                        // that calls play() is in place when preparation finishes.
                        setPrepareListener()
                        mMediaPlayer!!.setDataSource(path)
                        mMediaPlayer!!.prepareAsync()

                    } catch (e: Exception) {
                        e.printStackTrace()
                        mMediaPlayer?.release()
                        mMediaPlayer = null
                        Tools.showToast("播放失败")
                    }
                }
            }
        })

        /*---------------------添加点击事件------------------------*/
        initViewsWithClick(R.id.btn_vip, R.id.btn_speechToTxt, R.id.btn_record, R.id.btn_videoToSpeech, R.id.btn_clipSpeeck)
    }

    /**
     * Each button is half the screen width minus 20dp wide, with height at a 160:64 ratio.
     * Example: a 1080px screen where dp2px(20) is 60 gives a width of 480 and a height of
     * 480*64/160 = 192.
     */
    private fun initModel() {
        /*---------------------四个按钮分辨率适配------------------------*/
        requireView()
            .findViewById<Button>(R.id.btn_speechToTxt).layoutParams.width =
            ScreenUtils.getScreenWidth() / 2 - ScreenUtils.dp2px(
                20
            )
        requireView()
            .findViewById<Button>(R.id.btn_speechToTxt).layoutParams.height =
            requireView()
                .findViewById<Button>(R.id.btn_speechToTxt).layoutParams.width * 64 / 160
        requireView()
            .findViewById<Button>(R.id.btn_record).layoutParams.width =
            ScreenUtils.getScreenWidth() / 2 - ScreenUtils.dp2px(
                20
            )
        requireView()
            .findViewById<Button>(R.id.btn_record).layoutParams.height =
            requireView()
                .findViewById<Button>(R.id.btn_record).layoutParams.width * 64 / 160
        requireView()
            .findViewById<Button>(R.id.btn_videoToSpeech).layoutParams.width =
            ScreenUtils.getScreenWidth() / 2 - ScreenUtils.dp2px(
                20
            )
        requireView()
            .findViewById<Button>(R.id.btn_videoToSpeech).layoutParams.height =
            requireView()
                .findViewById<Button>(R.id.btn_videoToSpeech).layoutParams.width * 64 / 160
        requireView()
            .findViewById<Button>(R.id.btn_clipSpeeck).layoutParams.width =
            ScreenUtils.getScreenWidth() / 2 - ScreenUtils.dp2px(
                20
            )
        requireView()
            .findViewById<Button>(R.id.btn_clipSpeeck).layoutParams.height =
            requireView()
                .findViewById<Button>(R.id.btn_clipSpeeck).layoutParams.width * 64 / 160

    }

    private fun getBannerImg() {
        // onSuccess casts the result to AdModel and adds every ad_img to mBannerList. The banner
        // is shown and given the list only when at least one image arrived. Otherwise it is
        // hidden.
        HttpsManager.getAd(6, object : IDisponseDataListener {
            override fun onSuccess(resultObj: Any?) {
                val adModel = resultObj as AdModel
                for (data in adModel.info.ad_data) {
                    mBannerList!!.add(data.ad_img)
                }
                if (mBannerList!!.size > 0) {
                    requireView()
                        .findViewById<Banner<*, *>>(R.id.banner).visibility = View.VISIBLE
                    mBannerAdapter!!.setData(mBannerList!!)
                } else {
                    requireView().findViewById<Banner<*, *>>(R.id.banner).visibility = View.GONE
                }
            }

            // On failure the reason is only logged, and the banner's visibility is left as it was.
            override fun onFailure(reasonObj: Any?) {
                Log.i("TAG", reasonObj.toString() + "")
            }
        })
    }


    override fun onResume() {
        super.onResume()
        // The recent list is rebuilt each time the fragment resumes, which picks up files added
        // while it was away.
        getAudioList()
    }

    private fun setPrepareListener() {
        if (mMediaPlayer == null) return
        // The first play() after preparing finds the player not playing, so it starts it and marks
        // row pos with status 1.
        mMediaPlayer!!.setOnPreparedListener { play() }
        mMediaPlayer!!.setOnCompletionListener { mp ->
            mp.seekTo(0)
            mRecentList!![pos].status = 0
            mAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Toggles the player and mirrors its state into row pos. Nothing happens if no player exists.
     */
    private fun play() {
        if (mMediaPlayer != null) {
            if (!mMediaPlayer!!.isPlaying) {
                mMediaPlayer!!.start()
                mRecentList!![pos].status = 1
            } else {
                mMediaPlayer!!.pause()
                mRecentList!![pos].status = 0
            }
            mAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Sets the field to null after release so play() and later releases skip the released player.
     */
    private fun releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer!!.stop()
            mMediaPlayer!!.release()
            mMediaPlayer = null
        }
    }

    /**
     * Request code passed with LoginActivity launches.
     */
    private val LOGIN_CODE = 100

    override fun onViewClick(v: View?) {
        // Every button leads to LoginActivity unless the user is logged in.
        if (SharedPreferencesUtils.isLogined) {
            val bundle = Bundle()
            when (v!!.id) {
                R.id.btn_vip -> {
                    // The web page gets the user id and an MD5 of the token. With no stored
                    // userBean the user goes to login instead.
                    if (SharedPreferencesUtils.userBean != null) {
                        bundle.putString(
                            "url",
                            "https://m.speechapp.example/word/purchase?appid=3&version_id=100&qd=xiaopi&user_id=" + SharedPreferencesUtils.userBean.id + "&mdtk=" + MD5Util.string2MD5(
                                SharedPreferencesUtils.userBean.token
                            ) + "&from_fun=0"
                        )
                        ActivityManager.go2Activity(
                            activity,
                            WebActivity::class.java,
                            bundle
                        )
                    } else {
                        ActivityManager.go2Activity(
                            activity,
                            LoginActivity::class.java,
                            LOGIN_CODE
                        )
                    }
                }
                /*---------------------录音-------------------*/
                R.id.btn_record -> ActivityManager.go2Activity(
                    activity,
                    RecorderActivity::class.java
                )
                /*---------------------转文字-------------------*/
                R.id.btn_speechToTxt -> {
                    // The speech-to-text and clip buttons open the same AudioListActivity and
                    // differ only in the type value: 0 here, 1 below.
                    bundle.putInt("type", 0)
                    ActivityManager.go2Activity(
                        activity,
                        AudioListActivity::class.java,
                        bundle
                    )
                }
                /*---------------------视频转语音-------------------*/
                R.id.btn_videoToSpeech -> ActivityManager.go2Activity(
                    activity,
                    VideoListActivity::class.java
                )
                /*---------------------音频剪辑-------------------*/
                R.id.btn_clipSpeeck -> {
                    bundle.putInt("type", 1)
                    ActivityManager.go2Activity(
                        activity,
                        AudioListActivity::class.java,
                        bundle
                    )
                }
            }
        } else {
            ActivityManager.go2Activity(activity, LoginActivity::class.java, LOGIN_CODE)
        }
    }

    /**
     * 获取本地音频文件列表
     */
    private fun getAudioList() {
        // The rows start from the database list. MediaStore files that are new are placed in front
        // of them.
        mRecentList!!.clear()
        val list = DBManager.getInstance(activity).queryAudioList()
        // LIKE with % on both sides matches any audio whose file path contains
        // FileUtils.getPATH().
        val SELECTION_PATH = MediaStore.Audio.Media.DATA + " LIKE '%" + FileUtils.getPATH() + "%'"

        val cursor = activity!!.getContentResolver().query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            null,
            SELECTION_PATH,
            null,
            null
        )
        if (cursor != null) {
            var id: Long
            var time: Long
            while (cursor.moveToNext()) {
                id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID))
                time = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED))
                val audio = AudioBean()
                audio.id = id
                audio.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE))
                audio.album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM))
                audio.artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST))
                audio.displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME))
                audio.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE))
                audio.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA))
                audio.duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)).toLong()
                audio.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE))
                // DATE_MODIFIED is read in seconds and stored as milliseconds, so 1000 s becomes
                // 1,000,000 ms.
                audio.date = time * 1000

                // Only files for which TimeUtils.isIntervalDay(date, 3) is false and whose id is
                // not yet in the database are added.
                if (!TimeUtils.isIntervalDay(audio.date, 3)) {
                    //从数据库里面查询不重复的
                    if (!DBManager.getInstance(activity).queryAudioExist(id)){
                        // Inserting the row makes queryAudioExist true on later resumes, so the
                        // same file is not added twice. add(0) puts the newest find first.
                        list.add(0, audio)
                        DBManager.getInstance(activity).insertAudio(audio)
                    }

                }
            }
            cursor.close()
        }

        // The rows are copied into the adapter's list only once init has created the adapter.
        if (mAdapter != null) {
            mRecentList!!.addAll(list)
            mAdapter!!.notifyDataSetChanged()
            if (mRecentList!!.size > 0) {
                // The click handler does not set path when the tapped row equals pos, so pos and
                // path go back to row 0 together.
                pos = 0
                path = mRecentList!![0].path
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the player when the fragment is destroyed, so no playback outlives it.
        releasePlayer()
    }
}
