/*
 * Centered, full-width dialog with one text field, a clear icon, and cancel and confirm buttons.
 * The buttons call listeners supplied through the setters, and confirm passes the field's current
 * text.
 */
package com.braverix.speechtotext.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.braverix.speechtotext.R

class EditDialog(context: Context) : Dialog(context, R.style.dialog) {
    private val mEdtContent: EditText
    /**
     * lateinit: each listener must be set before its button is tapped, or the tap throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mCancelListener: IOnCancelListener
    private lateinit var mConfirmListener: IOnComfirmListener

    init {
        setContentView(R.layout.dialog_edit)
        window!!.setGravity(Gravity.CENTER)
        // Full width, with height fitted to the content.
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        mEdtContent = findViewById(R.id.edt_dialog_content)
        val ivClean: ImageView = findViewById(R.id.iv_clean)
        // Clears the field in place without calling either listener.
        ivClean.setOnClickListener { mEdtContent.text.clear() }
        val cancel: Button = findViewById(R.id.btn_dialog_cancel)
        // The dialog does not dismiss itself here; the listener receives it instead.
        cancel.setOnClickListener { mCancelListener.onClick(this) }
        val confirm: Button = findViewById(R.id.btn_dialog_confirm)
        // The text is read at tap time, so edits made after setEditName are included.
        confirm.setOnClickListener { mConfirmListener.onClick(this, mEdtContent.text.toString()) }
    }

    fun setEditName(name: String) {
        mEdtContent.setText(name)
    }

    fun setOnCancelListener(cancelListener: IOnCancelListener) {
        mCancelListener = cancelListener
    }

    fun setOnComfirmListener(comfirmListener: IOnComfirmListener) {
        mConfirmListener = comfirmListener
    }


    interface IOnCancelListener {
        fun onClick(dialog: Dialog)
    }

    interface IOnComfirmListener {
        fun onClick(dialog: Dialog, content: String)
    }

}
