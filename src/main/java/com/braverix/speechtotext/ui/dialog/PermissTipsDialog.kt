/*
 * Centered, full-width consent dialog. setFirstLoginData sets the title and a body text with two
 * clickable ranges, each of which opens WebActivity with a page address in the "url" extra. The
 * two setters set each button's label and listener, and taps pass the dialog itself to those
 * listeners without dismissing it. The listeners are lateinit, so the setters must run before the
 * buttons are tapped.
 */
package com.braverix.speechtotext.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.braverix.speechtotext.R
import com.braverix.speechtotext.ui.WebActivity
import com.braverix.speechtotext.utils.ActivityManager

class PermissTipsDialog(context: Context) : Dialog(context, R.style.dialog) {
    private lateinit var mCancelListener: IOnCancelListener
    private lateinit var mConfirmListener: IOnComfirmListener

    init {
        setContentView(R.layout.dialog_permiss)
        window!!.setGravity(Gravity.CENTER)
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val cancel: Button =
            findViewById(R.id.btn_dialog_cancel)
        cancel.setOnClickListener { mCancelListener.onClick(this) }
        val confirm: Button =
            findViewById(R.id.btn_dialog_confirm)
        // Tapping either button before its setter has run throws
        // UninitializedPropertyAccessException.
        confirm.setOnClickListener { mConfirmListener.onClick(this) }
    }

    fun setFirstLoginData(title: String) {
        val txtTitle: TextView = findViewById(R.id.tv_dialog_title)
        txtTitle.text = title

        findViewById<TextView>(R.id.tv_dialog_content).text =
            setSpanStr()
        // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpans built
        // in setSpanStr.
        findViewById<TextView>(R.id.tv_dialog_content).setMovementMethod(LinkMovementMethod.getInstance())
    }

    fun setOnCancelListener(txt: String, cancelListener: IOnCancelListener) {
        val cancel: Button =
            findViewById(R.id.btn_dialog_cancel)
        cancel.text = txt
        mCancelListener = cancelListener
    }

    fun setOnComfirmListener(txt: String, comfirmListener: IOnComfirmListener) {
        val confirm: Button =
            findViewById(R.id.btn_dialog_confirm)
        confirm.text = txt
        mConfirmListener = comfirmListener
    }

    private fun setSpanStr(): SpannableString {
        // The span offsets below index into this string resource, so it must be at least 25
        // characters long or setSpan throws IndexOutOfBoundsException; changing the text means
        // rechecking the offsets.
        val str = context.resources.getString(R.string.txt_firstlogin_content)
        val spanStr = SpannableString(str)
        val agreementSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val bundle = Bundle()
                bundle.putString("url", "http://m.company.example/mobile/word/xieyi.html")
                // Opens WebActivity through ActivityManager.go2Activity with the dialog's context,
                // passing the address as the "url" extra.
                ActivityManager.go2Activity(context, WebActivity::class.java, bundle)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Replaces the default link styling: no underline, with the text drawn in the blue
                // color resource.
                ds.isUnderlineText = false
                ds.color = context.resources.getColor(R.color.color_blue_14A7F3)
            }
        }
        val privacySpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val bundle = Bundle()
                bundle.putString("url", "http://m.company.example/mobile/word/yinsi.html")
                ActivityManager.go2Activity(context, WebActivity::class.java, bundle)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = context.resources.getColor(R.color.color_blue_14A7F3)
            }
        }
        // 设置文字的单击事件
        spanStr.setSpan(
            agreementSpan,
            12,
            18,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // End offsets are exclusive, so the links cover characters 12 to 17 and 19 to 24, leaving
        // character 18 plain. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of
        // the link.
        spanStr.setSpan(
            privacySpan,
            19,
            25,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spanStr
    }

    /**
     * Both callbacks receive the dialog itself, not the tapped button.
     */
    interface IOnCancelListener {
        fun onClick(dialog: Dialog)
    }

    interface IOnComfirmListener {
        fun onClick(dialog: Dialog)
    }
}
