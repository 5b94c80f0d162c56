package com.garvarel.common.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import com.garvarel.common.bean.GlobalConfigDto

/**
 * 全局配置表的读写
 */
@Dao
interface GlobalConfigDao {

    /**
     * 保存配置，同键的配置被覆盖
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(list: List<GlobalConfigDto>)
}
