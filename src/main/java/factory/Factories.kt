/*
 * Registry keyed by Class and guarded by a lock on the map. An unregistered class gets one shared
 * factory that returns null.
 */
package factory

/**
 * 按类型注册的对象工厂。没有注册的类型得到一个返回 null 的工厂，调用方据此使用默认实现。
 */
object Factories {

    /**
     * 用参数创建对象
     */
    fun interface Factory {
        fun create(vararg args: Any?): Any?
    }

    private val factories = mutableMapOf<Class<*>, Factory>()

    private val NONE = Factory { null }

    /**
     * 为 [clazz] 注册工厂，替换已有的
     */
    fun register(clazz: Class<*>, factory: Factory) {
        synchronized(factories) { factories[clazz] = factory }
    }

    /**
     * Lookup is by exact class, so a subclass does not find its parent's factory.
     */
    fun of(clazz: Class<*>): Factory = synchronized(factories) { factories[clazz] } ?: NONE
}
