/*
 * Key-value storage in one private preferences file, opened on first access. Writes use apply, so
 * they reach disk asynchronously but are seen at once by later reads in the process.
 */
package com.garvarel.basic.util

import android.content.Context
import android.content.SharedPreferences

/**
 * SharedPreferences 存取工具，所有数据保存在同一个文件中。
 */
object SharedPreferencesUtil {

    /**
     * The lazy opening waits for the first call, when AppHolder can already supply the
     * application.
     */
    private val sp: SharedPreferences by lazy {
        AppHolder.get().getSharedPreferences("app_shared_preferences", Context.MODE_PRIVATE)
    }

    /**
     * Returns null when the key is absent.
     */
    fun getString(key: String): String? = sp.getString(key, null)

    fun putString(key: String, value: String) {
        sp.edit().putString(key, value).apply()
    }

    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean = sp.getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }

    /**
     * 清除所有保存的数据
     */
    fun clear() {
        sp.edit().clear().apply()
    }
}
