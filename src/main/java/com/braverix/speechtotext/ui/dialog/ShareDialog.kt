/*
 * Shows a full-width sheet anchored to the bottom of the screen, with a four-column grid of four
 * share targets and a cancel button. The constructor builds the target list and passes it to
 * ShareAdapter. It then forwards each item tap to the listener as this dialog plus the tapped
 * position. setOnComfirmListener must be called before the user can tap an item, because the
 * listener field is lateinit and is read inside the click handler.
 */
package com.braverix.speechtotext.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorvoro.lib_common_ui.recyclerview.listener.IOnItemClickListener
import com.braverix.speechtotext.R
import com.braverix.speechtotext.ui.adapter.ShareAdapter
import com.braverix.speechtotext.ui.model.ButtonModel

class ShareDialog(context: Context) : Dialog(context, R.style.dialog) {
    private lateinit var mConfirmListener: IOnComfirmListener
    private var shareList : MutableList<ButtonModel>? = null
    init {
        setContentView(R.layout.dialog_share)
        window!!.setGravity(Gravity.BOTTOM)
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Each target's id equals its position in this list (0 to 3), so the position given to the
        // listener also identifies the target.
        shareList = mutableListOf()
        shareList!!.add(ButtonModel(0, "QQ", R.mipmap.icon_qq))
        shareList!!.add(ButtonModel(1, "QQ空间", R.mipmap.icon_qqzone))
        shareList!!.add(ButtonModel(2, "微信好友", R.mipmap.icon_wx))
        shareList!!.add(ButtonModel(3, "微信朋友圈", R.mipmap.icon_wxmoment))


        val rvShare = findViewById<RecyclerView>(R.id.rv_share)
        // The span count of 4 equals the number of targets, so all of them fit in one row.
        rvShare.layoutManager = GridLayoutManager(context,4)

        val shareAdapter = ShareAdapter(context, R.layout.item_share, shareList)
        rvShare.adapter = shareAdapter
        shareAdapter.setOnItemClickListener(object : IOnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                // The dialog is not dismissed here; closing it after a choice is left to the
                // listener.
                mConfirmListener.onClick(this@ShareDialog,position)
            }
        })

        // Cancel only closes the dialog and never notifies the confirm listener.
        findViewById<Button>(R.id.btn_dialog_cancel).setOnClickListener { cancel() }
    }

    fun setOnComfirmListener(comfirmListener: IOnComfirmListener){
        mConfirmListener = comfirmListener
    }

    interface IOnComfirmListener {
        fun onClick(dialog: Dialog, position: Int)
    }
}
