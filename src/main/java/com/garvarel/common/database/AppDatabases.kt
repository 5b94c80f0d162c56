package com.garvarel.common.database

import android.content.Context

/**
 * 获取应用数据库（进程内单例）
 */
fun getAppDatabase(context: Context): AppDatabase = context.AppDatabase

/**
 * 获取应用数据库（进程内单例）
 */
@JvmName("appDatabaseOf")
fun Context.getAppDatabase(): AppDatabase = this.AppDatabase
