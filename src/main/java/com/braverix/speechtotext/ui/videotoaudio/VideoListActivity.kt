/*
 * Lists all video rows the media store reports on external storage and forwards the chosen one for
 * audio extraction. initData fills mList through getVideoList, and init builds the list adapter
 * from that same list, so a tapped adapter position indexes straight into mList. A tap puts that
 * video's file path under the "url" key and opens ExtractAudioActivity, which reads it back. The
 * search field opens SearchActivity rather than filtering this list.
 */
package com.braverix.speechtotext.ui.videotoaudio

import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorvoro.lib_common_ui.recyclerview.listener.IOnItemClickListener
import com.braverix.speechtotext.R
import com.braverix.speechtotext.ui.adapter.VideoListAdapter
import com.braverix.speechtotext.ui.base.BaseActivity
import com.braverix.speechtotext.ui.model.VideoBean
import com.braverix.speechtotext.ui.search.SearchActivity
import com.braverix.speechtotext.utils.ActivityManager
import com.braverix.speechtotext.utils.ToolUtils

class VideoListActivity :BaseActivity(){
    /**
     * Null until initData runs; the adapter and the click handler both read this one list, so
     * adapter positions match its indexes.
     */
    private var mList:List<VideoBean>?=null

    override fun initData() {
         mList=getVideoList()
    }

    override fun init() {
        super.init()
        if (ToolUtils.isNavigationBarShow(this)) {
            ToolUtils.initActivity(
                findViewById<ConstraintLayout>(R.id.constraintLayout)
            )
        }

        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text= resources.getString(R.string.txt_videolist)
        val rvVideoList = findViewById<RecyclerView>(R.id.rv_videoList)
        rvVideoList.layoutManager = LinearLayoutManager(this)
        val adapter = VideoListAdapter(this, R.layout.item_videolist, mList)
        rvVideoList.adapter = adapter
        adapter.setOnItemClickListener(object :
            IOnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {

                var bundle= Bundle()
                // The key "url" must match the one ExtractAudioActivity.initData reads.
                bundle.putString("url",mList!![position].path)
                ActivityManager.go2Activity(this@VideoListActivity,ExtractAudioActivity::class.java,bundle)
            }
        })

        initViewsWithClick(
            R.id.iv_back,
            R.id.edt_search
        )

    }

    override fun onViewClick(view: View?) {
        when (view!!.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.edt_search->{
                var bundle= Bundle()
                // The value 3 is passed through unchanged for SearchActivity to read.
                bundle.putInt("searchType",3)
                ActivityManager.go2Activity(this,SearchActivity::class.java,bundle)
            }
        }
    }


    /**
     * 获取视频列表
     */
    private fun getVideoList(): List<VideoBean> {
        // Stays empty if the query returns a null cursor, so the screen then shows no rows.
        val result = ArrayList<VideoBean>()
        // A null projection requests every column, and null selection and sort take all rows in
        // the provider's default order.
        val cursor = contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            null,
            null,
            null,
            null
        )
        if (cursor != null) {
            while (cursor.moveToNext()) {

                // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent,
                // so every column read below must exist in the result.
                val id =
                    cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID))
                val title =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.TITLE))
                val album =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.ALBUM))
                val artist =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.ARTIST))
                val displayName =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME))
                val mimeType =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.MIME_TYPE))
                val path =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA))
                // Read as an int and widened to Long for the duration field of VideoBean.
                val duration =
                    cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION))
                        .toLong()
                val size =
                    cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE))
                // Taken from the same DATA column as path, so thumbPath and path hold the same
                // file path.
                val thumbpath =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA))

                val model = VideoBean()
                model.id = id
                model.title = title
                model.album = album
                model.artist = artist
                model.displayName = displayName
                model.mimeType = mimeType
                model.path = path
                model.duration = duration
                model.size = size
                model.thumbPath = thumbpath
                result.add(model)
            }
            // Closed once all rows are copied, since the beans hold plain values and no longer
            // need the cursor.
            cursor.close()
        }
        return result
    }
    override fun getLayoutResId(): Int {
        return R.layout.activity_videolist
    }
}
