package com.garvarel.basic.base

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.viewbinding.ViewBinding

/**
 * 应用程序的基础自定义View，布局通过ViewBinding加载到自身中；
 * 同时是生命周期观察者，可添加到宿主的 Lifecycle 上。
 *
 * @param VB ViewBinding类型，关联布局文件的ViewBinding对象。
 */
abstract class BaseAppView<VB : ViewBinding> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), DefaultLifecycleObserver {

    /** 日志标签，通常为当前View的类名 */
    val TAG: String = javaClass.simpleName

    /** 构造时即加载布局并添加到自身中，子类的 init 中可以直接使用 */
    val binding: VB = inflateBinding(this, LayoutInflater.from(context), this, true)
}
