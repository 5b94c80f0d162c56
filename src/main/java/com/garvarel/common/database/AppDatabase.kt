/*
 * Defines the Room database holding the global config table, with one lazily built instance
 * exposed as a Context extension.
 */
package com.garvarel.common.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.AppContext as AppContextHolder
import com.garvarel.common.bean.GlobalConfigDto

/**
 * The top-level lazy builds a single instance for every receiver. It uses the holder's context,
 * not the receiver Context, and destructive fallback drops stored data on a version mismatch.
 */
val Context.AppDatabase: AppDatabase by lazy {
    Room.databaseBuilder(
        AppContextHolder.get(),
        AppDatabase::class.java,
        "App数据库.db"
    )
        .fallbackToDestructiveMigration()
        .build()
}

/**
 * 应用数据库
 */
@Database(entities = [GlobalConfigDto::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    /**
     * 全局配置表
     */
    abstract fun getGlobalConfigDao(): GlobalConfigDao
}
