/*
 * Serves a fixed list of fragments to a pager, one page per entry, looked up by index.
 */
package com.braverix.speechtotext.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.braverix.speechtotext.ui.base.BaseFragment

//viewpager适配器
class ViewPagerAdapter : FragmentPagerAdapter {
    private lateinit var mList: List<BaseFragment>

    /**
     * Built this way, mList stays unset and getCount or getItem throws
     * UninitializedPropertyAccessException; only the three-argument constructor sets it.
     */
    constructor(fm: FragmentManager, behavior: Int) : super(fm, behavior)

    constructor(fm: FragmentManager, behavior: Int, list: List<BaseFragment>) : this(fm, behavior) {
       mList = list;
    }

    override fun getCount(): Int = mList.size

    override fun getItem(position: Int): Fragment = mList[position]
}
