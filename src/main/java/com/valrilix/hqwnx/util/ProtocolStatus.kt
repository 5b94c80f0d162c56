/*
 * Stores the protocol-agreed flag in SharedPreferences under one key; isAgreed reads it and
 * setAgreed writes it.
 */
package com.valrilix.hqwnx.util

import com.garvarel.basic.util.SharedPreferencesUtil

/**
 * 用户协议与隐私政策的同意状态，保存在 SharedPreferences，首次启动之后不再询问
 */
object ProtocolStatus {
    private const val KEY_PROTOCOL_AGREED = "KEY_PROTOCOL_AGREED"

    fun isAgreed(): Boolean = SharedPreferencesUtil.getBoolean(KEY_PROTOCOL_AGREED)

    fun setAgreed(agreed: Boolean) {
        SharedPreferencesUtil.putBoolean(key = KEY_PROTOCOL_AGREED, value = agreed)
    }
}
