/*
 * Keeps server-delivered key/value settings in a concurrent map, so reads and updates may come
 * from different threads. Integers are parsed on read: getInt("k", 5) returns 5 when the stored
 * text is "abc" or " 12", because toIntOrNull does not trim.
 */
package appconfig

import com.garvarel.common.bean.GlobalConfigDto
import java.util.concurrent.ConcurrentHashMap

/**
 * 服务端下发的全局配置（键值对），加载全局信息后更新
 */
class GlobalConfigManager private constructor() {

    private val configMap = ConcurrentHashMap<String, String>()

    /**
     * 用服务端的配置列表更新，同键覆盖
     */
    fun update(list: List<GlobalConfigDto>) {
        // Entries are only added or overwritten, never removed; for a key that appears twice in
        // one list, the later entry wins.
        list.forEach { configMap[it.configKey] = it.configValue }
    }

    /**
     * 读取字符串配置，没有时返回默认值
     */
    fun getString(key: String, defaultValue: String): String = configMap[key] ?: defaultValue

    /**
     * 读取整数配置，没有或不是整数时返回默认值
     */
    fun getInt(key: String, defaultValue: Int): Int = configMap[key]?.toIntOrNull() ?: defaultValue

    companion object {
        /**
         * Created on first access and shared for the whole process.
         */
        private val instance by lazy { GlobalConfigManager() }

        fun get(): GlobalConfigManager = instance
    }
}
