package com.garvarel.common.bean

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 全局配置项（键值对），同时作为数据库表 global_config 保存
 */
@Entity(tableName = "global_config")
data class GlobalConfigDto(
    @PrimaryKey val configKey: String = "",
    val configValue: String = "",
)

/**
 * 全局信息
 *
 * @property globalConfigDtoList 全局配置列表
 */
data class GlobalInfoVo(
    val globalConfigDtoList: List<GlobalConfigDto> = emptyList(),
)
