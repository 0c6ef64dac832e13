/*
 * Binds AudioBean rows of a document list with name, duration, size, date and four action buttons.
 * Each button's click goes to its own listener field, which the matching setter fills. Every
 * handler dereferences its listener with !!, so each setter must be called before the user can
 * tap.
 */
package com.braverix.speechtotext.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.dorvoro.lib_common_ui.recyclerview.adapter.CommonAdapter
import com.dorvoro.lib_common_ui.recyclerview.base.BaseViewHolder
import com.dorvoro.lib_common_ui.recyclerview.listener.IOnItemClickListener
import com.braverix.speechtotext.R
import com.braverix.speechtotext.ui.model.AudioBean
import com.braverix.speechtotext.utils.DataCleanManager
import com.braverix.speechtotext.utils.TimeUtils

class DocLibAdapter(context: Context?, layoutId: Int?, datas: List<AudioBean>?)
    : CommonAdapter<AudioBean>(context, layoutId, datas) {
    private var mEditListener: IOnItemClickListener? = null
    private var mPlayerListener: IOnItemClickListener? = null
    private var mDelListener: IOnItemClickListener? = null
    private var mAudioToTxtListener: IOnItemClickListener? = null
    override fun convert(holder: BaseViewHolder?, t: AudioBean, position: Int) {
        holder!!.getView<TextView>(R.id.tv_doc_name).text = t.displayName
        holder.getView<TextView>(R.id.tv_doc_duration).text = TimeUtils.formatTime(t.duration)
        holder.getView<TextView>(R.id.tv_doc_size).text = DataCleanManager.formetFileSize(t.size)
        holder.getView<TextView>(R.id.tv_doc_time).text = TimeUtils.stampToDate(t.date)
        val transButton = holder.getView<TextView>(R.id.btn_doc_trans)
        // isToTxt picks the label, text color and background together, so a reused row never mixes
        // the two states.
        if (t.isToTxt) {
            transButton.text = "已转文字"
            transButton.setTextColor(Color.parseColor("#999999"))
            transButton.setBackgroundResource(R.drawable.btn_gray_20radius_shape)
        } else {
            transButton.text = "转文字"
            transButton.setTextColor(Color.parseColor("#242A38"))
            transButton.setBackgroundResource(R.drawable.btn_yellow_ffc71f_20radius_shape)
        }
        // The click is wired even when the extension check below hides the button.
        transButton.setOnClickListener {
            mAudioToTxtListener!!.onItemClick(it, holder, position)
        }
        // Suffix match on displayName, in any case: for example, "a.MP3" shows the button and
        // "mp3_notes.txt" hides it.
        if (t.displayName.endsWith(".mp3", true) ||
                t.displayName.endsWith(".wav", true) ||
                t.displayName.endsWith(".m4a", true)) {
            transButton.visibility = View.VISIBLE
        } else {
            transButton.visibility = View.GONE
        }
        val operateButton = holder.getView<ImageButton>(R.id.btn_doc_operate)
        // Only status 0 and 1 choose the icon; any other value keeps whatever icon the reused
        // button last showed.
        if (t.status == 0) {
            operateButton.setImageResource(R.mipmap.icon_bf)
        } else if (t.status == 1) {
            operateButton.setImageResource(R.mipmap.icon_bfz_default)
        }
        // Every handler passes the clicked view, the holder and the position captured at bind
        // time. If items move without a rebind, the listener gets the old index.
        operateButton.setOnClickListener {
            mPlayerListener!!.onItemClick(it, holder, position)
        }
        holder.getView<ImageButton>(R.id.btn_doc_edit).setOnClickListener {
            mEditListener!!.onItemClick(it, holder, position)
        }
        holder.getView<ImageButton>(R.id.btn_doc_del).setOnClickListener {
            mDelListener!!.onItemClick(it, holder, position)
        }
    }
    /**
     * The setters only store the listener and rebind nothing. Handlers already attached read the
     * field when clicked, so they see the newest listener.
     */
    fun setEditListener(editListener: IOnItemClickListener) {
        mEditListener = editListener
    }

    fun setPlayerListener(playerListener: IOnItemClickListener) {
        mPlayerListener = playerListener
    }

    fun setDelListener(delListener: IOnItemClickListener) {
        mDelListener = delListener
    }

    fun setAudioToTxt(audioToTxtListener: IOnItemClickListener) {
        mAudioToTxtListener = audioToTxtListener
    }
}
