/*
 * Extension functions load an image URL into an ImageView through Glide, with the request tied to
 * the view. The rounded-corner and circle variants apply a bitmap transform and then the shared
 * options from getOptions. Those options show the given drawable while loading and again if the
 * load fails.
 */
package com.braverix.speechtotext.utils

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.braverix.speechtotext.R

/**
 * Uses Glide's defaults only: no placeholder, error drawable or transform.
 */
fun ImageView.loadAdImage(url:String?){
    Glide.with(this).load(url).into(this)
}

/**
 * 加载圆角图片
 */
fun ImageView.loadRoundCornerImage(url:String?,roundingRadius:Int=20,defaultImg: Int= R.mipmap.img_top_banner){
    // The default roundingRadius of 20 is in pixels, because RoundedCorners takes pixels.
    val options =
        getOptions(this, defaultImg)
    Glide.with(this).load(url)
        .apply(RequestOptions.bitmapTransform(RoundedCorners(roundingRadius))).apply(options)
        .into(this)
}

/**
 * 加载圆形头像
 */
fun ImageView.loadCircleImage(url:String?){
    // The portrait icon serves as both placeholder and error image.
    val options = getOptions(this, R.mipmap.icon_portrait_pc)
    Glide.with(this).load(url).apply(RequestOptions.bitmapTransform(CircleCrop()))
        .apply(options).into(this)
}

/***
 * 图片加载的通用配置：占位图、错误图、优先级和缓存策略
 **/
private fun getOptions(imageView: ImageView, defaultImg: Int): RequestOptions {
    val options = RequestOptions()
    options.placeholder(defaultImg)
    options.error(defaultImg)
    options.priority(Priority.HIGH)
    // AUTOMATIC lets Glide choose which data to cache on disk, based on the source of the image.
    options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
    return options
}
