/*
 * Supplies the pages of a banner widget from a list of URL strings. It creates a rounded,
 * center-cropped ImageView per page and loads the URL into it on bind. setData replaces the list
 * through the base adapter's setDatas.
 */
package com.braverix.speechtotext.ui.adapter

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.braverix.speechtotext.utils.ScreenUtils
import com.braverix.speechtotext.utils.loadRoundCornerImage
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.util.BannerUtils

/**
 * *desc   :   Banner图适配器
 */
class BannerImageAdapter(imgUrls: List<String>) :
        BannerAdapter<String, BannerImageAdapter.ImageHolder>(imgUrls) {
    private var mImgUrls: List<String> = ArrayList()
    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): ImageHolder {
        val imageView = ImageView(parent!!.context)
        //注意，必须设置为match_parent，这个是viewpager2强制要求的
        imageView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // The 20f view rounding is applied only on API 21 and up; older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BannerUtils.setBannerRound(imageView, 20f)
        }
        return ImageHolder(imageView)
    }

    override fun onBindView(holder: ImageHolder?, data: String?, position: Int, size: Int) {
        holder!!.imageView.apply {
            // data may be null here and is passed straight to the loader with a 5 dp corner
            // radius.
            loadRoundCornerImage(data, ScreenUtils.dp2px(5))
        }
    }

    fun setData(imgUrls: List<String>) {
        mImgUrls = imgUrls
        setDatas(imgUrls)
    }

    class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The cast holds because onCreateHolder always passes an ImageView.
         */
        var imageView: ImageView = view as ImageView

    }
}
