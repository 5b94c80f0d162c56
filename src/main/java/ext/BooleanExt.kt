package ext

/**
 * 布尔值的取值工具
 */
object BooleanExt {
    /**
     * [condition] 为 true 取 [ifTrue]，否则取 [ifFalse]
     */
    fun <T> select(condition: Boolean, ifTrue: T, ifFalse: T): T = if (condition) ifTrue else ifFalse

    /**
     * true 为 1，false 为 0
     */
    fun toFlag(value: Boolean): Int = select(value, 1, 0)
}

/**
 * 同 [BooleanExt.select]
 */
fun <T> choose(condition: Boolean, ifTrue: T, ifFalse: T): T = BooleanExt.select(condition, ifTrue, ifFalse)

/**
 * true 为 1，false 为 0
 */
fun Boolean.toInt(): Int = BooleanExt.toFlag(this)
