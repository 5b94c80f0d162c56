/*
 * An AndroidViewModel that can also be added as a lifecycle observer; it adds a class-name tag and
 * string lookup through its Application.
 */
package com.garvarel.common.viewmodel

import android.app.Application
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.DefaultLifecycleObserver

/**
 * 应用程序的基础ViewModel，持有 Application；也是生命周期观察者，可添加到页面的 Lifecycle 上
 */
open class BaseAppViewModel(app: Application) : AndroidViewModel(app), DefaultLifecycleObserver {

    /** 日志标签，通常为当前ViewModel的类名 */
    val TAG: String = javaClass.simpleName

    /**
     * 获取字符串资源
     */
    fun getString(@StringRes resId: Int, vararg formatArgs: Any?): String {
        val app = getApplication<Application>()
        // With no arguments the plain overload is used, so a literal % in the resource is not
        // treated as a format.
        return if (formatArgs.isEmpty()) app.getString(resId) else app.getString(resId, *formatArgs)
    }
}
