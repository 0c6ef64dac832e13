/*
 * Lists the app's audio files under one of five tab filters and lets the user play, rename, delete
 * or open each row for transcription. Each list merges rows stored by DBManager with MediaStore
 * rows whose file path contains the filter's folder. getAudioList rebuilds mDocLibsList in place
 * on resume, on tab change (including a tab picked through EventBus) and on pull refresh, and when
 * rows exist it points pos and path at row 0. A single MediaPlayer plays the row at pos, and
 * play() keeps that row's status at 1 while playing and 0 otherwise. The path field is shared:
 * each tap, edit or delete sets it from its row, and the dialogs read it when confirmed.
 */
package com.braverix.speechtotext.ui.doclib

import android.app.Dialog
import android.content.Intent
import android.media.MediaPlayer
import android.media.MediaScannerConnection
import android.os.Bundle
import android.provider.MediaStore
import android.provider.MediaStore.Audio.AudioColumns
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.dorvoro.lib_common_ui.recyclerview.listener.IOnItemClickListener
import com.braverix.speechtotext.R
import com.braverix.speechtotext.db.DBManager
import com.braverix.speechtotext.ui.adapter.DocLibAdapter
import com.braverix.speechtotext.ui.audio.AudioToTxtActivity
import com.braverix.speechtotext.ui.audio.TransSuccActivity
import com.braverix.speechtotext.ui.base.BaseFragment
import com.braverix.speechtotext.ui.dialog.EditDialog
import com.braverix.speechtotext.ui.dialog.TipsDialog
import com.braverix.speechtotext.ui.login.LoginActivity
import com.braverix.speechtotext.ui.model.AudioBean
import com.braverix.speechtotext.ui.model.MessageEvent
import com.braverix.speechtotext.ui.search.SearchActivity
import com.braverix.speechtotext.utils.ActivityManager
import com.braverix.speechtotext.utils.DataCleanManager
import com.braverix.speechtotext.utils.FileUtils
import com.braverix.speechtotext.utils.SharedPreferencesUtils
import com.braverix.speechtotext.utils.Tools
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

import com.umeng.socialize.utils.DeviceConfigInternal

import java.io.File

import kotlinx.android.synthetic.main.fragment_doclib.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DocLibFragment : BaseFragment(), OnRefreshLoadMoreListener {
    /**
     * Request code passed with LoginActivity when a user who is not logged in tries to transcribe
     * or search.
     */
    private val LOGIN_CODE = 100
    private var mAdapter: DocLibAdapter? = null
    private var mDocLibsList: MutableList<AudioBean> = ArrayList()
    private var mMediaPlayer: MediaPlayer? = null
    /**
     * Index of the row that the player belongs to; the delete handler and getAudioList keep it
     * inside the list.
     */
    private var pos = 0
    private var path: String? = null
    /**
     * Text of the selected tab, which getAudioList matches against the literal labels; the default
     * picks the whole-library case.
     */
    private var index: String? = "全部"
    override fun getLayoutResId(): Int {
        return R.layout.fragment_doclib
    }

    /**
     * Creates the root folder and the four category folders that getAudioList filters on; path
     * holds mkDir's result until a row replaces it.
     */
    override fun initData() {
        mDocLibsList = ArrayList()
        path = FileUtils.mkDir()
        FileUtils.mkDir(FileUtils.AUDIO_TO_TXT)
        FileUtils.mkDir(FileUtils.VIDEO_TO_AUDIO)
        FileUtils.mkDir(FileUtils.RECORD)
        FileUtils.mkDir(FileUtils.AUDIO_CUT)
    }

    override fun onResume() {
        // Reloading on every resume makes the list reflect files added or removed while the
        // fragment was hidden.
        super.onResume()
        getAudioList()
    }

    override fun init() {
        super.init()
        // Registration here is paired with unregister in onDestroy, so changeSelecteTab only
        // receives events between the two.
        EventBus.getDefault().register(this)
        initTab()
        refreshLayout!!.setEnableAutoLoadMore(true)
        refreshLayout!!.setOnRefreshLoadMoreListener(this)
        rv_doclib!!.layoutManager = LinearLayoutManager(activity)
        // The adapter is given mDocLibsList itself; the handlers below change that list in place
        // and then notify the adapter.
        mAdapter = DocLibAdapter(activity, R.layout.item_doclib, mDocLibsList)
        rv_doclib!!.adapter = mAdapter
        mAdapter!!.setPlayerListener(object : IOnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                // A tap on the row already playing goes through play(), which pauses it because
                // the player is running.
                if (mDocLibsList[position].status == 1) {
                    play()
                } else {
                    // Any other tap first stops and frees the current player, so at most one
                    // player exists at a time.
                    releasePlayer()
                    // Clear the old row's playing mark before pos moves, so only one row shows as
                    // playing. path is taken from the tapped row each time, as the edit and delete
                    // buttons set it too.
                    if (pos != position) {
                        mDocLibsList[pos].status = 0
                        mAdapter!!.notifyItemChanged(pos)
                        pos = position
                    }
                    path = mDocLibsList[pos].path
                    try {
                        // setPrepareListener must run after the new player is assigned and before
                        // prepareAsync, otherwise onPrepared would not start playback.
                        mMediaPlayer = MediaPlayer()
                        setPrepareListener()
                        mMediaPlayer!!.setDataSource(path)
                        mMediaPlayer!!.prepareAsync()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // A player that could not take the file is dropped, and the user is told.
                        mMediaPlayer?.release()
                        mMediaPlayer = null
                        Tools.showToast("播放失败")
                    }
                }
            }
        })
        mAdapter!!.setEditListener(object : IOnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                path = mDocLibsList[position].path
                val title = mDocLibsList[position].title
                showEditDialog(title, mDocLibsList[position])
            }
        })
        mAdapter!!.setDelListener(object : IOnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                path = mDocLibsList[position].path
                showTipDialog(mDocLibsList[position])
            }
        })
        mAdapter!!.setAudioToTxt(object : IOnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                val bundle = Bundle()
                bundle.putSerializable("audioBean", mDocLibsList[position])
                // Rows already transcribed open the result screen; other rows need a login before
                // AudioToTxtActivity, and otherwise open LoginActivity with LOGIN_CODE.
                if (mDocLibsList[position].isToTxt) {
                    ActivityManager.go2Activity(activity, TransSuccActivity::class.java, bundle)
                } else {
                    if (SharedPreferencesUtils.isLogined) {
                        ActivityManager.go2Activity(activity, AudioToTxtActivity::class.java, bundle)
                    } else {
                        ActivityManager.go2Activity(activity, LoginActivity::class.java, LOGIN_CODE)
                    }
                }
            }
        })
        initViewsWithClick(R.id.iv_doc_search)
    }

    /**
     * 设置媒体器的一些监听状态
     */
    private fun setPrepareListener() {
        if (null == mMediaPlayer) return
        mMediaPlayer!!.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            // Runs once async preparation finishes; play() then starts the player, since it is not
            // yet playing, and marks row pos as playing.
            override fun onPrepared(mp: MediaPlayer) {
                play()
            }
        })
        mMediaPlayer!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: MediaPlayer) {
                // Rewinding lets the next play() on this player start again from the beginning.
                mp.seekTo(0)
                // The list may have been emptied since playback began.
                mDocLibsList.getOrNull(pos)?.status = 0
                mAdapter!!.notifyDataSetChanged()
            }
        })
    }

    /**
     * Asks before deleting; on confirm it removes the file at the shared path, the list row and
     * the database record, then rescans FileUtils.PATH.
     */
    private fun showTipDialog(audioBean: AudioBean) {
        val dialog = TipsDialog(activity!!)
        dialog.setData("温馨提示", "确定删除此录音？")
        dialog.show()
        val cancelText = resources.getString(R.string.txt_cancel)
        dialog.setOnCancelListener(cancelText, object : TipsDialog.IOnCancelListener {
            override fun onClick(dialog: Dialog) {
                dialog.cancel()
            }
        })
        val comfirmText = resources.getString(R.string.txt_confirm)
        dialog.setOnComfirmListener(comfirmText, object : TipsDialog.IOnComfirmListener {
            override fun onClick(dialog: Dialog) {
                dialog.dismiss()
                DataCleanManager.deleFile(File(path))
                // Removes by AudioBean equality, not by position. pos keeps to its row when a row
                // above it goes, and goes back to row 0 when its own row goes.
                val index = mDocLibsList.indexOf(audioBean)
                mDocLibsList.remove(audioBean)
                // With pos 3, deleting row 1 makes pos 2, deleting row 3 makes pos 0, and deleting
                // row 5 leaves pos at 3.
                if (index < pos) pos-- else if (index == pos) pos = 0
                mAdapter!!.notifyDataSetChanged()
                Tools.showToast("删除成功")
                DBManager.getInstance(activity).deleteAudio(audioBean)
                // Each URI the scan reports is broadcast again as a scan-file intent through
                // DeviceConfigInternal.context.
                FileUtils.scanFile(
                        MediaScannerConnection.OnScanCompletedListener { _, uri ->
                            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                            intent.data = uri
                            DeviceConfigInternal.context.sendBroadcast(intent)
                        },
                        FileUtils.PATH)
            }
        })
    }

    /**
     * Adds five tabs at positions 0 to 4, which are the positions changeSelecteTab selects by.
     * Selecting a tab stores its text in index and reloads; reselecting does nothing.
     */
    private fun initTab() {
        tabLayout.addTab(tabLayout.newTab().setText(resources.getString(R.string.txt_doc_tab1)).setTag(0), 0)
        tabLayout.addTab(tabLayout.newTab().setText(resources.getString(R.string.txt_doc_tab2)).setTag(1), 1)
        tabLayout.addTab(tabLayout.newTab().setText(resources.getString(R.string.txt_doc_tab3)).setTag(2), 2)
        tabLayout.addTab(tabLayout.newTab().setText(resources.getString(R.string.txt_doc_tab4)).setTag(3), 3)
        tabLayout.addTab(tabLayout.newTab().setText(resources.getString(R.string.txt_doc_tab5)).setTag(4), 4)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                index = tab!!.text.toString()
                getAudioList()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
    }

    /**
     * Renames the row's file by copying it to the new name and then deleting the old file, using
     * the shared path set by the edit listener.
     */
    private fun showEditDialog(audioName: String, audioBean: AudioBean) {
        val dialog = EditDialog(activity!!)
        dialog.setEditName(audioName)
        dialog.show()
        dialog.setOnCancelListener(object : EditDialog.IOnCancelListener {
            override fun onClick(dialog: Dialog) {
                dialog.cancel()
            }
        })
        dialog.setOnComfirmListener(object : EditDialog.IOnComfirmListener {
            override fun onClick(dialog: Dialog, content: String) {
                dialog.dismiss()
                // The new name goes in the old file's folder with its suffix. For example,
                // ".../demo.mp3" with content "talk" becomes ".../talk.mp3". A file that already
                // has the new path, the old file itself included, is never copied over.
                val newPath = File(File(path).parent, content + FileUtils.getFileSuffix(path!!)).path
                // flag is false when the target already exists or when the copy fails; either way
                // the original file is left untouched.
                val flag = !File(newPath).exists() && FileUtils.copyFileTo(File(path), File(newPath))
                if (flag) {
                    // The old file is deleted only after the copy succeeded.
                    DataCleanManager.deleFile(File(path))
                    Tools.showToast("保存成功")
                    // The new display name keeps the old file's suffix, and the row plays the new
                    // file.
                    audioBean.displayName = content + FileUtils.getFileSuffix(path!!)
                    audioBean.path = newPath
                    DBManager.getInstance(activity).deleteAudio(audioBean)
                    mAdapter!!.notifyDataSetChanged()
                    // The scan listener ignores its result.
                    FileUtils.scanFile(MediaScannerConnection.OnScanCompletedListener { _, _ -> }, FileUtils.PATH)
                } else {
                    Tools.showToast("名称编辑失败")
                }
            }
        })
    }

    /**
     * Toggles the player and mirrors the new state into row pos: a start sets status 1 and a pause
     * sets 0. After releasePlayer or a failed setup there is no player, and nothing happens.
     */
    private fun play() {
        if (null == mMediaPlayer) return
        if (!mMediaPlayer!!.isPlaying) {
            mMediaPlayer!!.start()
            mDocLibsList[pos].status = 1
        } else {
            mMediaPlayer!!.pause()
            mDocLibsList[pos].status = 0
        }
        mAdapter!!.notifyDataSetChanged()
    }

    /**
     * Stops and frees the player and clears the field, so later play() calls see no player; row
     * statuses are left as they are.
     */
    private fun releasePlayer() {
        if (null != mMediaPlayer) {
            mMediaPlayer!!.stop()
            mMediaPlayer!!.release()
            mMediaPlayer = null
        }
    }

    override fun onViewClick(v: View?) {
        when (v!!.id) {
            R.id.iv_doc_search -> {
                // Search also requires a login; searchType 2 is passed to SearchActivity in the
                // bundle.
                if (SharedPreferencesUtils.isLogined) {
                    val bundle = Bundle()
                    bundle.putInt("searchType", 2)
                    ActivityManager.go2Activity(activity, SearchActivity::class.java, bundle)
                } else {
                    ActivityManager.go2Activity(activity, LoginActivity::class.java, LOGIN_CODE)
                }
            }
        }
    }

    override fun onRefresh(refreshlayout: RefreshLayout) {
        // Closes the pull indicator after a 1000 ms delay and reloads the list at once.
        refreshLayout.finishRefresh(1000)
        getAudioList()
    }

    override fun onLoadMore(refreshlayout: RefreshLayout) {
        // There is no paging; load-more only closes its indicator after 1000 ms.
        refreshLayout.finishLoadMore(1000)
    }

    /**
     * 获取音频库列表
     */
    private fun getAudioList() {
        // Rebuilds the list for the current tab: stored rows from DBManager first, then MediaStore
        // audio whose DATA path contains the tab's folder.
        mDocLibsList.clear()
        var selection: String? = null
        var audioList: MutableList<AudioBean> = ArrayList()
        // A label that matches no case leaves audioList empty and selection null, so the query
        // below returns all external audio.
        when (index) {
            "全部" -> {
                audioList = DBManager.getInstance(activity).queryAudioList()
                // The pattern '%folder%' matches the folder name anywhere in the file path.
                selection = AudioColumns.DATA + " LIKE '%" + FileUtils.PATH + "%'"
            }
            "录音" -> {
                audioList = DBManager.getInstance(activity).queryAudioList(FileUtils.RECORD)
                selection = AudioColumns.DATA + " LIKE '%" + FileUtils.RECORD + "%'"
            }
            "音频剪辑" -> {
                audioList = DBManager.getInstance(activity).queryAudioList(FileUtils.AUDIO_CUT)
                selection = AudioColumns.DATA + " LIKE '%" + FileUtils.AUDIO_CUT + "%'"
            }
            "音频转文字" -> {
                audioList = DBManager.getInstance(activity).queryAudioList(FileUtils.AUDIO_TO_TXT)
                selection = AudioColumns.DATA + " LIKE '%" + FileUtils.AUDIO_TO_TXT + "%'"
            }
            "视频转音频" -> {
                audioList = DBManager.getInstance(activity).queryAudioList(FileUtils.VIDEO_TO_AUDIO)
                selection = AudioColumns.DATA + " LIKE '%" + FileUtils.VIDEO_TO_AUDIO + "%'"
            }
        }
        // A null projection returns every column, and each one read below is looked up by name.
        val cursor = activity!!.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, null, null)
        if (null != cursor) {
            while (cursor.moveToNext()) {
                val id = cursor.getLong(cursor.getColumnIndexOrThrow(AudioColumns._ID))
                val title = cursor.getString(cursor.getColumnIndexOrThrow(AudioColumns.TITLE))
                val album = cursor.getString(cursor.getColumnIndexOrThrow(AudioColumns.ALBUM))
                val artist = cursor.getString(cursor.getColumnIndexOrThrow(AudioColumns.ARTIST))
                val displayName = cursor.getString(cursor.getColumnIndexOrThrow(AudioColumns.DISPLAY_NAME))
                val mimeType = cursor.getString(cursor.getColumnIndexOrThrow(AudioColumns.MIME_TYPE))
                val path = cursor.getString(cursor.getColumnIndexOrThrow(AudioColumns.DATA))
                // DURATION is read as an int and then widened to the bean's long.
                val duration = cursor.getInt(cursor.getColumnIndexOrThrow(AudioColumns.DURATION)).toLong()
                val size = cursor.getLong(cursor.getColumnIndexOrThrow(AudioColumns.SIZE))
                val date = cursor.getLong(cursor.getColumnIndexOrThrow(AudioColumns.DATE_MODIFIED))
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
                // DATE_MODIFIED is in seconds, and times 1000 gives milliseconds; for example, 60
                // becomes 60000.
                bean.date = date * 1000
                // Only files not yet in the database are inserted and added to the list, so a
                // stored file is not listed twice. Each one goes to the front, so later cursor
                // rows end up above earlier ones.
                if (!DBManager.getInstance(activity).queryAudioExist(id)) {
                    audioList.add(0, bean)
                    DBManager.getInstance(activity).insertAudio(bean)
                }
            }
            // The cursor is closed only after every row has been read.
            cursor.close()
        }
        // Until init builds the adapter, the list stays empty and no views are touched.
        if (null != mAdapter) {
            mDocLibsList.addAll(audioList)
            mAdapter!!.notifyDataSetChanged()
            if (mDocLibsList.size > 0) {
                // The reloaded rows carry no playing mark, so pos and path go back to row 0, which
                // keeps pos inside a shorter list.
                pos = 0
                path = mDocLibsList[0].path
                // A non-empty list shows the list container; an empty one shows the no-data view
                // instead.
                ll_doclib_list!!.visibility = View.VISIBLE
                ll_doclib_nodata!!.visibility = View.GONE
            } else {
                ll_doclib_list!!.visibility = View.GONE
                ll_doclib_nodata!!.visibility = View.VISIBLE
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Frees any player still held once the fragment is destroyed.
        releasePlayer()
    }

    /**
     * Runs on the main thread for every posted MessageEvent. Only id 1 selects the tab at
     * event.position, which fires onTabSelected and reloads unless that tab is already selected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeSelecteTab(event: MessageEvent) {
        if (event.id == 1) {
            val tab = tabLayout.getTabAt(event.position)
            tab!!.select()
        }
    }
}
