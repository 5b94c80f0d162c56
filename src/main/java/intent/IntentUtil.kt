package intent

import android.content.Intent
import extras.parseExtra

/**
 * Intent 附加数据读取
 */
object IntentUtil {
    /**
     * 读取枚举类型的附加数据，规则同 [parseExtra]
     */
    fun <T : Enum<T>> getEnumExtra(intent: Intent, key: String, clazz: Class<T>, defaultValue: T): T =
        intent.parseExtra(key, clazz, defaultValue)
}
