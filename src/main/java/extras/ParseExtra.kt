/*
 * Reads an Intent extra as a given type and falls back to the default when the extra is absent or
 * does not match.
 */
package extras

import android.content.Intent

/**
 * 读取 [key] 对应的附加数据：值为 [clazz] 类型时返回它；为枚举常量名的字符串时返回该常量；
 * 其余情况返回 [defaultValue]
 */
fun <T> Intent.parseExtra(key: String, clazz: Class<T>, defaultValue: T): T {
    @Suppress("DEPRECATION")
    val value = extras?.get(key) ?: return defaultValue
    if (clazz.isInstance(value)) return clazz.cast(value)
    if (value is String && clazz.isEnum) {
        // Enum names match exactly: for a constant RED, "RED" matches and "red" returns
        // defaultValue.
        return clazz.enumConstants?.firstOrNull { (it as Enum<*>).name == value } ?: defaultValue
    }
    return defaultValue
}
