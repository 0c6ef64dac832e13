package com.dorvoro.lib_common_ui.recyclerview.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorvoro.lib_common_ui.recyclerview.base.BaseViewHolder
import com.dorvoro.lib_common_ui.recyclerview.listener.IOnItemClickListener

/**
 * One-layout list adapter over the caller's list (kept by reference, so the caller changes the
 * list and calls notifyDataSetChanged). Subclasses fill each row in convert; a tap on a row goes
 * to the listener set with setOnItemClickListener.
 */
abstract class CommonAdapter<T>(
    protected var mContext: Context?, private val mLayoutId: Int?, private val mDatas: List<T>?
) : RecyclerView.Adapter<BaseViewHolder>() {
    private var mOnItemClickListener: IOnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder = BaseViewHolder(LayoutInflater.from(mContext).inflate(mLayoutId!!, parent, false))
        holder.itemView.setOnClickListener {
            mOnItemClickListener?.onItemClick(it, holder, holder.bindingAdapterPosition)
        }
        return holder
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        convert(holder, mDatas!![position], position)
    }

    override fun getItemCount(): Int = mDatas?.size ?: 0

    abstract fun convert(holder: BaseViewHolder?, t: T, position: Int)

    fun setOnItemClickListener(onItemClickListener: IOnItemClickListener) {
        mOnItemClickListener = onItemClickListener
    }
}
