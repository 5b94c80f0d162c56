package com.garvarel.common.constant

/**
 * 超级红包的场景
 *
 * @property scene 场景名，超级红包SDK中的 sceneType
 * @property code 服务端的场景编号
 */
enum class SuperRedSceneEnum(val scene: String, val code: Int) {
    /** 提现 */
    WITHDRAW("withdraw", 1),

    /** 脱贫 */
    POVERTY("poverty", 2),
}

/**
 * 按场景名找到超级红包场景，未知的场景名会抛出 NoSuchElementException
 */
fun toSuperRedScene(scene: String): SuperRedSceneEnum = SuperRedSceneEnum.entries.first { it.scene == scene }
