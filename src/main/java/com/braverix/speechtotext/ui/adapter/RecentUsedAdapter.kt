/*
 * Binds AudioBean rows of a recent list with name, size and date, plus one play button whose
 * clicks go to the listener stored by setPlayerListener.
 */
package com.braverix.speechtotext.ui.adapter

import android.content.Context
import android.widget.ImageButton
import android.widget.TextView
import com.dorvoro.lib_common_ui.recyclerview.adapter.CommonAdapter
import com.dorvoro.lib_common_ui.recyclerview.base.BaseViewHolder
import com.dorvoro.lib_common_ui.recyclerview.listener.IOnItemClickListener
import com.braverix.speechtotext.R
import com.braverix.speechtotext.ui.model.AudioBean
import com.braverix.speechtotext.utils.DataCleanManager
import com.braverix.speechtotext.utils.TimeUtils

class RecentUsedAdapter(context: Context?, layoutId: Int?, datas: List<AudioBean>?)
    : CommonAdapter<AudioBean>(context, layoutId, datas) {
    private var mPlayerListener: IOnItemClickListener? = null
    override fun convert(holder: BaseViewHolder?, t: AudioBean, position: Int) {
        holder!!.getView<TextView>(R.id.tv_recent_name).text = t.displayName
        holder.getView<TextView>(R.id.tv_recent_size).text = DataCleanManager.formetFileSize(t.size)
        holder.getView<TextView>(R.id.tv_recent_time).text = TimeUtils.stampToDate(t.date)
        val operateButton = holder.getView<ImageButton>(R.id.btn_recent_operate)
        // Only status 0 and 1 change the icon; other values keep the image left by the row's
        // previous item.
        if (t.status == 0) {
            operateButton.setImageResource(R.mipmap.icon_bf)
        } else if (t.status == 1) {
            operateButton.setImageResource(R.mipmap.icon_bfz_default)
        }
        // setPlayerListener must have been called before a tap, or the !! throws. The handler
        // reads the field at click time and passes the view, the holder and the bind-time
        // position.
        operateButton.setOnClickListener {
            mPlayerListener!!.onItemClick(it, holder, position)
        }
    }

    fun setPlayerListener(playerListener: IOnItemClickListener) {
        mPlayerListener = playerListener
    }
}
