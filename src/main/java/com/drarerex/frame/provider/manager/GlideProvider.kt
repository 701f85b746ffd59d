package com.drarerex.frame.provider.manager

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions
import com.drarerex.frame.core.FrameApp

object GlideProvider {
    /** Loads the url into the view through the app's Glide request manager, with each option applied. */
    fun loadImage(context: Context?, url: String?, imageView: ImageView, vararg options: RequestOptions) {
        if (context == null) return
        var request = FrameApp.requestManager(context).load(url)
        options.forEach { request = request.apply(it) }
        request.into(imageView)
    }
}
