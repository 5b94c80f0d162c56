package com.garvarel.common.database

import android.content.Context
import androidx.room.Room
import application.AppContextHolder

/**
 * Lazy: one instance for any receiver, built on the application context.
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
