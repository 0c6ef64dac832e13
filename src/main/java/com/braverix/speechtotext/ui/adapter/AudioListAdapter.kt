/*
 * Binds AudioBean rows that show name, size and date, with the title mode switched by the setters.
 * setType and setKeyWord only store values; each row picks them up the next time it is bound.
 */
package com.braverix.speechtotext.ui.adapter

import android.content.Context
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorvoro.lib_common_ui.recyclerview.adapter.CommonAdapter
import com.dorvoro.lib_common_ui.recyclerview.base.BaseViewHolder
import com.braverix.speechtotext.R
import com.braverix.speechtotext.ui.model.AudioBean
import com.braverix.speechtotext.utils.DataCleanManager
import com.braverix.speechtotext.utils.TimeUtils
import com.braverix.speechtotext.utils.Tools

class AudioListAdapter(context: Context?, layoutId: Int?, datas: List<AudioBean>?)
    : CommonAdapter<AudioBean>(context, layoutId, datas) {
    private var mType: Int = 0
    private var mKeyword: String = ""

    override fun convert(holder: BaseViewHolder?, t: AudioBean, position: Int) {
        val view = holder!!.getView<TextView>(R.id.tv_videolist_title)
        // Type 0 shows the plain name in black. Type 1 builds the title from the name and mKeyword
        // and leaves the text color as it was. Any other type leaves the title untouched.
        if (mType == 0) {
            view.setTextColor(ContextCompat.getColor(mContext!!, R.color.color_black))
            view.text = t.displayName
        } else if (mType == 1) {
            view.text = Tools.matcherSearchTitle(t.displayName, mKeyword)
        }
        holder.getView<TextView>(R.id.tv_videolist_size).text = DataCleanManager.formetFileSize(t.size)
        holder.getView<TextView>(R.id.tv_audiolist_time).text = TimeUtils.stampToDate(t.date)
    }

    fun setType(type: Int) {
        mType = type
    }

    fun setKeyWord(keyword: String) {
        mKeyword = keyword
    }
}
