/*
 * Extension and plain-function forms of one helper that finds ivBack and routes its throttled
 * clicks to onBackPressedDown; JvmName fixes the names that Java callers see.
 */
@file:JvmName("BaseAppActivityKt")

package com.garvarel.basic.base

import android.view.View
import com.garvarel.basic.R
import com.misano.lib.ktx.widget.setOnThrottleClickListener

/**
 * 初始化返回键监听。如果已实现返回按钮，则将点击事件绑定到此按钮。
 */
fun BaseAppActivity<*>.initBackClickListener(): View? {
    val backButton: View? = findViewById(R.id.ivBack) // 查找返回按钮视图

    // Layouts without ivBack get null back and no listener.
    backButton?.setOnThrottleClickListener { onBackPressedDown() }

    return backButton
}

/**
 * 初始化指定Activity的返回键监听，便于在其他接收者的作用域中调用。
 */
@JvmName("initBackClickListenerOf")
fun initBackClickListener(activity: BaseAppActivity<*>): View? = activity.initBackClickListener()
