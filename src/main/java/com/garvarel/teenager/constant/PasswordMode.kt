package com.garvarel.teenager.constant

/**
 * 青少年模式密码页的模式，经 Intent 的 KEY_PASSWORD_MODE 传入
 */
enum class PasswordMode {
    /** 设置密码（第一次输入） */
    SETTING,

    /** 确认密码（第二次输入） */
    CONFIRMATION,

    /** 输入密码退出青少年模式 */
    EXIT
}
