package com.misano.lib.ktx.widget

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 布局管理器为 [GridLayoutManager] 时返回它，否则为 null
 */
fun RecyclerView.findGridLayoutManager(): GridLayoutManager? = layoutManager as? GridLayoutManager
