/*
 * Base for fragments that holds the ViewBinding only while the view exists. The binding is
 * inflated by reflection in onCreateView, the init hooks run in onViewCreated, and the reference
 * is dropped in onDestroyView.
 */
package com.garvarel.basic.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/**
 * 应用程序的基础Fragment，所有其他Fragment需要继承自这个类。
 *
 * @param VB ViewBinding类型，关联布局文件的ViewBinding对象。
 */
abstract class BaseAppFragment<VB : ViewBinding> : Fragment() {

    /** 日志标签，通常为当前Fragment的类名 */
    val TAG: String = javaClass.simpleName

    /** 视图存在期间的ViewBinding对象，视图销毁后置空 */
    private var _binding: VB? = null

    /** ViewBinding对象，仅在 onCreateView 与 onDestroyView 之间可用 */
    val binding: VB
        get() = _binding ?: throw IllegalStateException("$TAG 的视图尚未创建或已销毁")

    /** Fragment的代理对象，便于在Lambda中使用 */
    val fragment get() = this

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The container supplies layout params, but the view is not attached to it; the fragment
        // manager adds the returned view.
        _binding = inflateBinding(this, inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order here is initView, initListener, initData, unlike BaseAppDialog, which
        // initializes data before listeners.
        initView(view)
        initListener()
        initData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the destroyed view tree is not kept alive; any access to binding after this
        // throws IllegalStateException.
        _binding = null
    }

    /**
     * 初始化视图
     */
    abstract fun initView(view: View)

    /**
     * 初始化事件监听
     */
    abstract fun initListener()

    /**
     * 初始化数据
     */
    abstract fun initData()
}
