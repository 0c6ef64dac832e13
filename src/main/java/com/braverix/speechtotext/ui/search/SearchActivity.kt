/*
 * Searches the device's shared media by title and lets the user open a match in another screen.
 * The integer from the launching extras, read in initData, decides whether init wires the video
 * list or the audio list: 3 selects video and every other value selects audio. An editor action or
 * a tap on the search icon runs searchVideoAction or searchAudioAction. These query MediaStore
 * through searchVideoKeyword or searchAudioKeyword, copy the matches into the list the adapter
 * already holds, and refresh it. A tapped row is looked up by position in that same list and
 * forwarded in a Bundle. init branches on mSearchType, so it relies on initData having set it
 * first.
 */
package com.braverix.speechtotext.ui.search

import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorvoro.lib_common_ui.recyclerview.listener.IOnItemClickListener
import com.braverix.speechtotext.R
import com.braverix.speechtotext.ui.adapter.AudioListAdapter
import com.braverix.speechtotext.ui.adapter.VideoListAdapter
import com.braverix.speechtotext.ui.audio.AudioToTxtActivity
import com.braverix.speechtotext.ui.audio.CutAudioActivity
import com.braverix.speechtotext.ui.audio.TransSuccActivity
import com.braverix.speechtotext.ui.base.BaseActivity
import com.braverix.speechtotext.ui.model.AudioBean
import com.braverix.speechtotext.ui.model.VideoBean
import com.braverix.speechtotext.ui.videotoaudio.ExtractAudioActivity
import com.braverix.speechtotext.utils.ActivityManager
import com.braverix.speechtotext.utils.ToolUtils

class SearchActivity : BaseActivity() {
    /**
     * Set only in initData. 3 routes everything to the video branch; 0, 1 and 2 choose where a
     * tapped audio item goes; any other value gives audio search with no action on tap.
     */
    private var mSearchType = 0 //3:视频提取音频
    private var mVideoAdapter: VideoListAdapter? = null
    private var mAudioAdapter: AudioListAdapter? = null
    /**
     * Passed by reference to the adapter in initVideoSearch, so the search methods change this
     * list in place instead of replacing it; assigning a new list would leave the adapter showing
     * the old one.
     */
    private var mVideoList: MutableList<VideoBean>? = ArrayList()
    /**
     * Shared with the audio adapter in the same way as mVideoList, so clear and addAll here are
     * what the adapter displays.
     */
    private var mAudioList: MutableList<AudioBean>? = ArrayList()

    override fun getLayoutResId(): Int = R.layout.activity_search

    override fun initData() {
        val bundle = intent.extras
        // Throws if the activity was started without extras; a Bundle that lacks the key yields 0,
        // which behaves as audio search type 0.
        mSearchType = bundle!!.getInt("searchType")
    }

    override fun init() {
        super.init()
        if (ToolUtils.isNavigationBarShow(this)) {
            ToolUtils.initActivity(findViewById<ConstraintLayout>(R.id.constraintLayout))
        }
        val editSearch = findViewById<EditText?>(R.id.edt_search_content)
        // The search result is the return value, so true (matches found) consumes the editor
        // action and false leaves it to default handling; the listener reacts to any action id,
        // not only search.
        editSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (mSearchType == 3) {
                    return searchVideoAction()
                } else {
                    return searchAudioAction()
                }
            }
        })
        if (mSearchType == 3) {
            initVideoSearch()
        } else {
            initAudioSearch()
        }
        initViewsWithClick(R.id.iv_back, R.id.iv_search, R.id.iv_reset)
    }

    private fun initVideoSearch() {
        findViewById<RecyclerView?>(R.id.rv_searchList).setLayoutManager(LinearLayoutManager(this))
        mVideoAdapter = VideoListAdapter(
            this,
            R.layout.item_videolist, mVideoList
        )
        mVideoAdapter!!.setType(1)
        val recyclerView = findViewById<RecyclerView>(R.id.rv_searchList)
        recyclerView.setAdapter(mVideoAdapter)
        mVideoAdapter!!.setOnItemClickListener(object : IOnItemClickListener {
            override fun onItemClick(view: View?, viewHolder: RecyclerView.ViewHolder?, pos: Int) {
                val bundle = Bundle()
                // pos indexes mVideoList, which lines up with the adapter's rows because both hold
                // the same list; the file path goes out under the key url.
                bundle.putString("url", mVideoList!!.get(pos).getPath())
                ActivityManager.go2Activity(this@SearchActivity, ExtractAudioActivity::class.java, bundle)
            }
        })
    }

    private fun initAudioSearch() {
        findViewById<RecyclerView?>(R.id.rv_searchList).setLayoutManager(LinearLayoutManager(this))
        mAudioAdapter = AudioListAdapter(
            this,
            R.layout.item_audiolist, mAudioList
        )
        mAudioAdapter!!.setType(1)
        val recyclerView = findViewById<RecyclerView>(R.id.rv_searchList)
        recyclerView.setAdapter(mAudioAdapter)
        mAudioAdapter!!.setOnItemClickListener(object : IOnItemClickListener {
            override fun onItemClick(view: View?, viewHolder: RecyclerView.ViewHolder?, pos: Int) {
                val bundle = Bundle()
                // The AudioBean at pos is put into the Bundle as a Serializable, so every
                // destination below receives the same row under the key audioBean.
                bundle.putSerializable("audioBean", mAudioList!!.get(pos))
                when (mSearchType) {
                    0 -> ActivityManager.go2Activity(this@SearchActivity, AudioToTxtActivity::class.java, bundle)
                    1 -> ActivityManager.go2Activity(this@SearchActivity, CutAudioActivity::class.java, bundle)
                    // Type 2 sends audio already converted (isToTxt true) to the result screen and
                    // everything else to conversion, the same target type 0 always uses.
                    2 -> {
                        if (mAudioList!!.get(pos).isToTxt) {
                            ActivityManager.go2Activity(this@SearchActivity, TransSuccActivity::class.java, bundle)
                        } else {
                            ActivityManager.go2Activity(this@SearchActivity, AudioToTxtActivity::class.java, bundle)
                        }
                    }

                    else -> {}
                }
            }
        })
    }

    override fun onViewClick(view: View?) {
        // view is force-unwrapped, so a null view throws here.
        when (view!!.getId()) {
            R.id.iv_back -> finish()
            R.id.iv_reset -> {
                val edt = findViewById<EditText?>(R.id.edt_search_content)
                // Only the text is cleared; the result list and the visibility of the three panels
                // stay as the last search left them.
                edt.getText().clear()
            }

            // The return value is ignored here, unlike in the editor listener.
            R.id.iv_search -> if (mSearchType == 3) searchVideoAction() else searchAudioAction()
            else -> {}
        }
    }

    private fun searchVideoAction(): Boolean {
        var found = false
        // The initial panel is hidden on every search, whether or not anything matches, and
        // nothing in this class shows it again.
        findViewById<LinearLayout?>(R.id.ll_search_normal).setVisibility(View.GONE)
        val edtSearch = findViewById<EditText?>(R.id.edt_search_content)
        // An empty field gives the pattern %%, which matches every video whose title is not null.
        val list: MutableList<VideoBean> = searchVideoKeyword(edtSearch.getText().toString())
        // When nothing matches, the previous results stay in mVideoList but are hidden behind the
        // no-data view.
        if (list.size > 0) {
            findViewById<LinearLayout?>(R.id.ll_search_nodata).setVisibility(View.GONE)
            findViewById<LinearLayout?>(R.id.ll_search_content).setVisibility(View.VISIBLE)
            val tvLog = findViewById<TextView?>(R.id.tv_search_log)
            tvLog.setText("找到" + list.size + "条相关记录")
            mVideoList!!.clear()
            mVideoList!!.addAll(list)
            // The adapter gets the keyword, read again from the field, after the list is refilled
            // and before the refresh.
            mVideoAdapter!!.setKeyWord(
                findViewById<EditText?>(R.id.edt_search_content)
                    .getText().toString()
            )
            mVideoAdapter!!.notifyDataSetChanged()
            found = true
        } else {
            findViewById<LinearLayout?>(R.id.ll_search_nodata).setVisibility(View.VISIBLE)
            findViewById<LinearLayout?>(R.id.ll_search_content).setVisibility(View.GONE)
        }
        return found
    }

    private fun searchAudioAction(): Boolean {
        var found = false
        findViewById<LinearLayout?>(R.id.ll_search_normal).setVisibility(View.GONE)
        val edtSearch = findViewById<EditText?>(R.id.edt_search_content)
        // Mirrors searchVideoAction for audio; tv_search_log shows list.size, so three matches put
        // 3 into the fixed wording.
        val list: MutableList<AudioBean> = searchAudioKeyword(edtSearch.getText().toString())
        if (list.size > 0) {
            findViewById<LinearLayout?>(R.id.ll_search_nodata).setVisibility(View.GONE)
            findViewById<LinearLayout?>(R.id.ll_search_content).setVisibility(View.VISIBLE)
            val tvLog = findViewById<TextView?>(R.id.tv_search_log)
            tvLog.setText("找到" + list.size + "条相关记录")
            mAudioList!!.clear()
            mAudioList!!.addAll(list)
            mAudioAdapter!!.setKeyWord(
                findViewById<EditText?>(R.id.edt_search_content)
                    .getText().toString()
            )
            mAudioAdapter!!.notifyDataSetChanged()
            found = true
        } else {
            findViewById<LinearLayout?>(R.id.ll_search_nodata).setVisibility(View.VISIBLE)
            findViewById<LinearLayout?>(R.id.ll_search_content).setVisibility(View.GONE)
        }
        return found
    }

    private fun searchVideoKeyword(keyword: String?): MutableList<VideoBean> {
        val videoBeans: MutableList<VideoBean> = ArrayList<VideoBean>()
        val contentResolver = getContentResolver()
        val videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val selection = MediaStore.Video.Media.TITLE + " LIKE ?"
        // The keyword is bound as an argument rather than spliced into the SQL, but any % or _ it
        // contains still acts as a LIKE wildcard; a null keyword becomes the literal text null
        // inside the pattern.
        val selectionArgs = arrayOf<String?>("%" + keyword + "%")
        // A null projection returns every column and a null sort order leaves row order to the
        // provider; a null cursor yields an empty list.
        val cursor: Cursor? = contentResolver.query(videoUri, null, selection, selectionArgs, null)


        if (cursor != null) {
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the provider lacks a
                // column, which ends the whole search.
                val id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID))
                val title =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE))
                val album =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM))
                val artist =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST))
                val displayName =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME))
                val mimeType =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE))
                val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA))
                val duration =
                    cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION))
                        .toLong()
                val size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE))
                // Reads the same DATA column as path, so both fields hold the video file's path.
                val thumbPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA))

                val videoBean = VideoBean()
                videoBean.setId(id)
                videoBean.setTitle(title)
                videoBean.setAlbum(album)
                videoBean.setArtist(artist)
                videoBean.setDisplayName(displayName)
                videoBean.setMimeType(mimeType)
                videoBean.setPath(path)
                videoBean.setDuration(duration)
                videoBean.setSize(size)
                videoBean.setThumbPath(thumbPath)
                videoBeans.add(videoBean)
            }
            cursor.close()
        }
        return videoBeans
    }

    private fun searchAudioKeyword(keyword: String?): MutableList<AudioBean> {
        val audioBeans: MutableList<AudioBean> = ArrayList<AudioBean>()

        // 1.获取ContentResolver
        val resolver = contentResolver
        // 2.设置查询条件
        val audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        // Same title LIKE match as the video query, run against audio rows.
        val selection = MediaStore.Audio.Media.TITLE + " LIKE ?"
        val args = arrayOf<String?>("%" + keyword + "%")
        // 3.查询
        val cursor: Cursor? = resolver.query(audioUri, null, selection, args, null)

        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Audio ids are read as Long, while the video query reads its ids as Int.
                val id =
                    cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID))
                val title =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE))
                val album =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM))
                val artist =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST))
                val displayName =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME))
                val mimeType =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE))
                val path =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA))

                val duration =
                    cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION))
                        .toLong()
                val size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE))
                // DATE_MODIFIED is in seconds; the multiplication at setDate turns it into
                // milliseconds, so 1,500 becomes 1,500,000.
                val date =
                    cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED))

                val audioBean = AudioBean()
                audioBean.setId(id)
                audioBean.setTitle(title)
                audioBean.setAlbum(album)
                audioBean.setArtist(artist)
                audioBean.setDisplayName(displayName)
                audioBean.setMimeType(mimeType)
                audioBean.setPath(path)
                audioBean.setDuration(duration)
                audioBean.setSize(size)
                audioBean.setDate(date * 1000)
                // Inserting at index 0 reverses the cursor order: rows A, B, C come back as C, B,
                // A.
                audioBeans.add(0, audioBean)
            }
            // Closed only after every row has been copied into beans, so the returned list no
            // longer depends on the cursor.
            cursor.close()
        }
        return audioBeans
    }
}
