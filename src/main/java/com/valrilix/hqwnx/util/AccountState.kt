package com.valrilix.hqwnx.util

/**
 * 当前账号是否有效：启动页注册成功后为 true，注销账号后为 false。
 * Kept in memory, so clearing the stores after cancellation does not touch it.
 */
object AccountState {
    @Volatile
    private var active = false

    fun setActive(active: Boolean) {
        this.active = active
    }
}
