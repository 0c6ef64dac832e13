/*
 * Shows a centred, full-width prompt with two buttons, whose title, body and button labels are
 * filled in by the caller. Each button passes this dialog to its own lateinit listener. Both
 * setOnCancelListener and setOnComfirmListener must therefore run before the matching button is
 * tapped. Neither button closes the dialog by itself.
 */
package com.braverix.speechtotext.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.braverix.speechtotext.R

class TipsDialog(context: Context) : Dialog(context, R.style.dialog) {
    private lateinit var mConfirmListener: IOnComfirmListener
    private lateinit var mCancelListener: IOnCancelListener

    init {
        setContentView(R.layout.dialog_tips)
        window!!.setGravity(Gravity.CENTER)
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<Button>(R.id.btn_dialog_left).setOnClickListener {
            mCancelListener.onClick(this)
        }
        findViewById<Button>(R.id.btn_dialog_right).setOnClickListener {
            mConfirmListener.onClick(this)
        }
    }

    /**
     * This works any time after construction, since setContentView has already run in init.
     */
    fun setData(title: String, content: String) {
        findViewById<TextView>(R.id.tv_dialog_title).text = title
        findViewById<TextView>(R.id.tv_dialog_content).text = content
    }

    /**
     * The left button acts as the cancel side, and its label is set in the same call that stores
     * its listener.
     */
    fun setOnCancelListener(txt: String, cancelListener: IOnCancelListener) {
        findViewById<Button>(R.id.btn_dialog_left).text = txt
        mCancelListener = cancelListener
    }

    fun setOnComfirmListener(txt: String, comfirmListener: IOnComfirmListener) {
        findViewById<Button>(R.id.btn_dialog_right).text = txt
        mConfirmListener = comfirmListener
    }

    interface IOnComfirmListener {
        fun onClick(dialog: Dialog)
    }

    interface IOnCancelListener {
        fun onClick(dialog: Dialog)
    }
}
