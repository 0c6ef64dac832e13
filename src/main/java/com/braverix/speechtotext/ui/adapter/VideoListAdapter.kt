/*
 * Binds VideoBean rows with title, duration, size and a rounded thumbnail. As in the audio list,
 * setType and setKeyWord only store values for the next bind.
 */
package com.braverix.speechtotext.ui.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorvoro.lib_common_ui.recyclerview.adapter.CommonAdapter
import com.dorvoro.lib_common_ui.recyclerview.base.BaseViewHolder
import com.braverix.speechtotext.R
import com.braverix.speechtotext.ui.model.VideoBean
import com.braverix.speechtotext.utils.DataCleanManager
import com.braverix.speechtotext.utils.ScreenUtils
import com.braverix.speechtotext.utils.TimeUtils
import com.braverix.speechtotext.utils.Tools
import com.braverix.speechtotext.utils.loadRoundCornerImage

class VideoListAdapter(context: Context?, layoutId: Int?, datas: List<VideoBean>?)
    : CommonAdapter<VideoBean>(context, layoutId, datas) {
    private var mType: Int = 0
    private var mKeyword: String = ""

    override fun convert(holder: BaseViewHolder?, t: VideoBean, position: Int) {
        val view = holder!!.getView<TextView>(R.id.tv_videolist_title)
        // Type 0 sets the plain name in black. Type 1 builds the title from the name and mKeyword
        // without touching the color. Any other type leaves the previous title.
        if (mType == 0) {
            view.setTextColor(ContextCompat.getColor(mContext!!, R.color.color_black))
            view.text = t.displayName
        } else if (mType == 1) {
            view.text = Tools.matcherSearchTitle(t.displayName, mKeyword)
        }
        // Duration and size are filled for every type, so search rows show the same metadata as
        // the full list.
        holder.getView<TextView>(R.id.tv_videolist_duration).text = TimeUtils.formatTime(t.duration)
        holder.getView<TextView>(R.id.tv_videolist_size).text = DataCleanManager.formetFileSize(t.size)
        val iv_videolist_img=holder.getView<ImageView>(R.id.iv_videolist_img)
        // thumbPath is loaded with a 5 dp corner radius, and R.mipmap.img_splb_spmr is the
        // loader's third argument.
        iv_videolist_img.loadRoundCornerImage(t.thumbPath,ScreenUtils.dp2px(5),R.mipmap.img_splb_spmr)
    }

    fun setType(type: Int) {
        mType = type
    }

    fun setKeyWord(keyword: String) {
        mKeyword = keyword
    }
}
