package com.misano.lib.ktx.widget

import android.widget.ImageView
import coil.load

/**
 * 加载图片：[data] 为资源id、URL、文件等 Coil 支持的数据
 */
fun ImageView.loadImage(data: Any?) {
    load(data)
}
