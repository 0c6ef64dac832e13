/*
 * Binds each ButtonModel to one TextView that acts as a selectable format chip, showing its name
 * and styling it by the checked flag.
 */
package com.braverix.speechtotext.ui.adapter

import android.content.Context
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorvoro.lib_common_ui.recyclerview.adapter.CommonAdapter
import com.dorvoro.lib_common_ui.recyclerview.base.BaseViewHolder
import com.braverix.speechtotext.R
import com.braverix.speechtotext.ui.model.ButtonModel

class AudioFormatAdapter(context: Context?, layoutId: Int?, datas: List<ButtonModel>?) :
        CommonAdapter<ButtonModel>(context, layoutId, datas) {
    override fun convert(holder: BaseViewHolder?, t: ButtonModel, position: Int) {
        val view = holder!!.getView<TextView>(R.id.tv_format)
        view.text = t.name
        // Both branches set the background and the text color, so a reused row never keeps the
        // look of its previous item; mContext must be non-null or the !! throws.
        if (t.checked) {
            view.background = mContext!!.getDrawable(R.drawable.btn_yellow_ffc71f_5radius_shape)
            view.setTextColor(ContextCompat.getColor(mContext!!, R.color.color_black_111111))
        } else {
            view.background = mContext!!.getDrawable(R.drawable.bg_trans_1stroke_5radius_shape)
            view.setTextColor(ContextCompat.getColor(mContext!!, R.color.color_black_666666))
        }

    }
}
