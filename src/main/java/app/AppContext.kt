/*
 * Gives application-wide access to the Context held by AppHolder, and to string resources resolved
 * through it.
 */
package app

import android.content.Context
import androidx.annotation.StringRes
import com.garvarel.basic.util.AppHolder

/**
 * 应用级 Context，取启动时绑定到 [AppHolder] 的应用实例
 */
object AppContext {

    fun get(): Context = AppHolder.get()

    fun getString(@StringRes resId: Int): String = get().getString(resId)
}
