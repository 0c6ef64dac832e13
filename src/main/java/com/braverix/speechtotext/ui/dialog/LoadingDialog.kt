/*
 * Full-screen dialog that shows a progress layout whose bar setProcess moves; BaseActivity and
 * BaseFragment each create one instance lazily and reuse it.
 */
package com.braverix.speechtotext.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.braverix.speechtotext.R

class LoadingDialog(context: Context) : Dialog(context, R.style.dialog) {

    init {
        setContentView(R.layout.item_progress)
        window!!.setGravity(Gravity.CENTER)
        // MATCH_PARENT in both directions makes the dialog fill the window.
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val layout = findViewById<LinearLayout>(R.id.layout_progress)
        // Forces the progress layout visible, whatever its default in the layout file.
        layout.visibility = View.VISIBLE
    }

    fun setProcess(process: Int) {
        // The bar is looked up again on every call, and ProgressBar clamps values outside its
        // range.
        val processbar = findViewById<ProgressBar>(R.id.progress_bar)
        processbar.progress = process
    }

}
