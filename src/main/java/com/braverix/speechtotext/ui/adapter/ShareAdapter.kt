/*
 * Binds each ButtonModel to a share option cell, using img as a drawable resource id for the icon
 * and name as the label.
 */
package com.braverix.speechtotext.ui.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.dorvoro.lib_common_ui.recyclerview.adapter.CommonAdapter
import com.dorvoro.lib_common_ui.recyclerview.base.BaseViewHolder
import com.braverix.speechtotext.R
import com.braverix.speechtotext.ui.model.ButtonModel

class ShareAdapter(context: Context?, layoutId: Int?, datas: List<ButtonModel>?) :
        CommonAdapter<ButtonModel>(context, layoutId, datas) {
    override fun convert(holder: BaseViewHolder?, t: ButtonModel, position: Int) {
        // img must be a valid resource id, because setImageResource gets it as is.
        holder!!.getView<ImageView>(R.id.iv_share_img).setImageResource(t.img)
        holder.getView<TextView>(R.id.tv_share_name).text = t.name
    }
}
