/*
 * Reads every row of the shared audio media store into AudioBean objects and shows them in a list.
 * Tapping a row passes that bean in a Bundle to the cutting screen or the transcription screen.
 * The type extra picks which one, and the same type is forwarded to the search screen. init reads
 * mList, which initData fills, so initData must run first; otherwise the tap handler's mList!!
 * throws.
 */
package com.braverix.speechtotext.ui.audio

import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorvoro.lib_common_ui.recyclerview.listener.IOnItemClickListener
import com.braverix.speechtotext.R
import com.braverix.speechtotext.ui.adapter.AudioListAdapter
import com.braverix.speechtotext.ui.base.BaseActivity
import com.braverix.speechtotext.ui.model.AudioBean
import com.braverix.speechtotext.ui.search.SearchActivity
import com.braverix.speechtotext.utils.ActivityManager
import com.braverix.speechtotext.utils.ToolUtils

/**
 * Lists every audio file in shared storage. "type" 0 opens the chosen file for transcription,
 * 1 for cutting; the search box searches with the same type.
 */
class AudioListActivity : BaseActivity() {
    /**
     * Any value other than 1 is treated like 0, both for the title and for the screen that opens.
     */
    private var mType = 0
    private var mList: List<AudioBean>? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_audiolist
    }

    override fun initData() {
        // Falls back to 0 when the extra is absent.
        mType = intent.getIntExtra("type", 0)
        // The query runs on the calling thread, so a large media store delays showing the screen.
        mList = getAudioList()
    }

    override fun init() {
        super.init()
        if (ToolUtils.isNavigationBarShow(this)) {
            ToolUtils.initActivity(findViewById<ConstraintLayout>(R.id.constraintLayout))
        }

        findViewById<TextView>(R.id.tv_title).text = resources.getString(
            if (mType == 1) R.string.txt_home_clipspeech else R.string.txt_auidototxt_trans
        )
        val rvAudio = findViewById<RecyclerView>(R.id.rv_audioList)
        rvAudio.layoutManager = LinearLayoutManager(this)
        // The adapter gets the same list as mList, so a tap position indexes both.
        val adapter = AudioListAdapter(this, R.layout.item_audiolist, mList)
        rvAudio.adapter = adapter
        adapter.setOnItemClickListener(object : IOnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                val bundle = Bundle()
                // AudioBean is Serializable, which lets the whole bean go into the Bundle under
                // "audioBean".
                bundle.putSerializable("audioBean", mList!![position])
                ActivityManager.go2Activity(
                    this@AudioListActivity,
                    if (mType == 1) CutAudioActivity::class.java else AudioToTxtActivity::class.java,
                    bundle
                )
            }
        })

        // The search box is registered for clicks, so tapping it opens SearchActivity instead of
        // taking input here.
        initViewsWithClick(R.id.iv_back, R.id.edt_search)
    }

    override fun onViewClick(view: View?) {
        when (view!!.id) {
            R.id.iv_back -> finish()
            R.id.edt_search -> {
                val bundle = Bundle()
                // Passing mType as "searchType" lets the search results open the same kind of
                // screen as this list.
                bundle.putInt("searchType", mType)
                ActivityManager.go2Activity(this, SearchActivity::class.java, bundle)
            }
        }
    }

    /**
     * 获取音频列表 (newest rows of the provider first, as the search lists them)
     */
    private fun getAudioList(): List<AudioBean> {
        val result = ArrayList<AudioBean>()
        // A null projection returns all columns. A null sort order leaves the row order to the
        // provider.
        val cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)
        // A null cursor leaves the list empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val bean = AudioBean()
                // getColumnIndexOrThrow throws IllegalArgumentException if the provider lacks a
                // column.
                bean.id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID))
                bean.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE))
                bean.album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM))
                bean.artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST))
                bean.displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME))
                bean.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE))
                bean.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA))
                // Read as an Int, then widened to the bean's long duration.
                bean.duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)).toLong()
                bean.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE))
                // DATE_MODIFIED is in seconds; the bean keeps milliseconds.
                bean.date = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED)) * 1000
                // Inserting at index 0 reverses the cursor order: rows A, B, C become the list C,
                // B, A.
                result.add(0, bean)
            }
            cursor.close()
        }
        return result
    }
}
