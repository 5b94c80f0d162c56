package com.garvarel.basic.base

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.viewbinding.ViewBinding
import com.misano.library.adapter.viewholder.base.BaseRecyclerViewHolder

/**
 * 应用程序的基础列表ViewHolder，加载布局并绑定为ViewBinding。
 *
 * @param T 列表数据类型
 * @param VB ViewBinding类型，关联布局文件的ViewBinding对象。
 * @param parent 列表视图
 * @param layoutId 条目布局
 */
abstract class BaseAppViewHolder<T, VB : ViewBinding>(parent: ViewGroup, @LayoutRes layoutId: Int) :
    BaseRecyclerViewHolder<T>(LayoutInflater.from(parent.context).inflate(layoutId, parent, false)) {

    /** 条目布局的ViewBinding对象 */
    val binding: VB = bindBinding(this, itemView)
}
