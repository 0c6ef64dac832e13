/*
 * Click contract for RecyclerView items: implementers must handle taps, while long presses return
 * false unless overridden.
 */
package com.dorvoro.lib_common_ui.recyclerview.listener

import android.view.View
import androidx.recyclerview.widget.RecyclerView

interface IOnItemClickListener {

    fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int)

    fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
        return false
    }
}
