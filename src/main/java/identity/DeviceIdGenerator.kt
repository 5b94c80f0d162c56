package identity

import com.garvarel.basic.util.generateUuid

/**
 * 设备标识生成器
 */
object DeviceIdGenerator {
    /**
     * 生成新的随机标识（去掉"-"的UUID）
     */
    fun generate(): String = generateUuid()
}
