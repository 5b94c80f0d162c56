/*
 * Wraps one Preferences DataStore with typed get/put helpers, Flow views, JSON object storage
 * through Gson, and blocking write variants. Primitive keys are built from the type of the default
 * or written value, so reads and writes of one key must use the same type. Suspend readers take
 * the current snapshot with first(). Flows emit only when the mapped value changes. putData and
 * writeValue wrap a suspend write in runBlocking.
 */
package com.garvarel.basic.util

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

/**
 * The delegate creates the DataStore once and returns the same instance for every Context.
 */
private val Context.appDataStore: DataStore<Preferences> by preferencesDataStore(name = "app_data_store")

/**
 * androidx DataStore（Preferences）存取工具。
 * 对象以 JSON 字符串保存；以场景为键的字符串备注通过 [saveRemark]/[readValue]/[writeValue] 读写。
 */
object DataStoreUtil {

    // Resolved through AppHolder on each access, so the Application must be available before first
    // use.
    private val dataStore: DataStore<Preferences>
        get() = AppHolder.get().appDataStore

    private val gson by lazy { Gson() }

    /**
     * 按默认值的类型生成对应的键
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> keyOf(key: String, defaultValue: T): Preferences.Key<T> = when (defaultValue) {
        is Boolean -> booleanPreferencesKey(key)
        is Int -> intPreferencesKey(key)
        is Long -> longPreferencesKey(key)
        is Float -> floatPreferencesKey(key)
        is Double -> doublePreferencesKey(key)
        is String -> stringPreferencesKey(key)
        else -> throw IllegalArgumentException("不支持的类型：$defaultValue")
    } as Preferences.Key<T>

    /**
     * 读取基本类型的值，没有保存时返回默认值
     */
    suspend fun <T> getValue(key: String, defaultValue: T): T {
        // keyOf picks the key type from defaultValue, so getValue("count", 0) reads an Int key and
        // returns 0 when it is absent. A null default matches no branch and throws
        // IllegalArgumentException.
        return dataStore.data.first()[keyOf(key, defaultValue)] ?: defaultValue
    }

    /**
     * 基本类型的值的数据流，没有保存时发射默认值
     */
    fun <T> getValueFlow(key: String, defaultValue: T): Flow<T> {
        val prefKey = keyOf(key, defaultValue)
        // distinctUntilChanged suppresses emissions when other keys change but this value stays
        // the same.
        return dataStore.data.map { it[prefKey] ?: defaultValue }.distinctUntilChanged()
    }

    /**
     * 保存基本类型的值
     */
    suspend fun <T> putValue(key: String, value: T) {
        // The key type follows the value, so putValue("k", 1) and putValue("k", 1L) write an Int
        // and a Long under the same name.
        dataStore.edit { it[keyOf(key, value)] = value }
    }

    suspend fun putBoolean(key: String, value: Boolean) = putValue(key, value)

    /**
     * 保存字符串（对象的 JSON），写入完成后返回
     */
    fun putData(key: String, json: String) {
        // Blocks the calling thread until the JSON is written.
        runBlocking { putValue(key, json) }
    }

    /**
     * 读取以 JSON 保存的对象，没有保存或解析失败时返回 null
     */
    suspend fun <T> getData(key: String, clazz: Class<T>): T? {
        val json = dataStore.data.first()[stringPreferencesKey(key)] ?: return null
        // Malformed JSON or a class mismatch yields null instead of throwing.
        return runCatching { gson.fromJson(json, clazz) }.getOrNull()
    }

    /**
     * 以 JSON 保存的对象的数据流，没有保存时发射默认值
     */
    fun <T> getDataFlow(key: String, clazz: Class<T>, defaultValue: T): Flow<T> {
        val prefKey = stringPreferencesKey(key)
        // A value that fails to parse falls back to defaultValue, just as a missing one does.
        return dataStore.data.map { preferences ->
            preferences[prefKey]?.let { runCatching { gson.fromJson(it, clazz) }.getOrNull() } ?: defaultValue
        }.distinctUntilChanged()
    }

    /**
     * 删除指定键
     */
    suspend fun removeData(key: String) {
        // Matches by name across all stored keys, so the caller needs no type, and whatever type
        // is stored under that name is removed.
        dataStore.edit { preferences ->
            preferences.asMap().keys.filter { it.name == key }.forEach { preferences.remove(it) }
        }
    }

    /**
     * 清除所有数据
     */
    suspend fun clearAll() {
        // Clears every key in this store, including the switches and saved objects.
        dataStore.edit { it.clear() }
    }

    /**
     * 保存场景对应的备注
     */
    suspend fun saveRemark(scene: String, remark: String) = putValue(scene, remark)

    /**
     * 读取字符串值，没有保存时返回 null
     */
    suspend fun readValue(key: String): String? = dataStore.data.first()[stringPreferencesKey(key)]

    /**
     * 保存字符串值，写入完成后返回
     */
    fun writeValue(key: String, value: String) {
        // Blocks until the write completes. readValue and writeValue use the same string keys as
        // saveRemark, which uses the scene string itself as the key.
        runBlocking { putValue(key, value) }
    }
}
