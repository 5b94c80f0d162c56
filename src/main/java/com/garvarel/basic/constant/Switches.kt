/*
 * Persists the debug and settings switches in DataStore. Each switch has one default, shared by
 * its flow and its suspend getter. isAdEnabled and isVerifySuperRedOn read synchronously with
 * runBlocking, so they block the calling thread until DataStore returns a value.
 */
package com.garvarel.basic.constant

import com.garvarel.basic.util.DataStoreUtil
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.runBlocking

// 测试页面与设置中的开关，保存在 DataStore 中；flow 在每次修改后发射新值

private const val KEY_AD_SWITCH = "KEY_AD_SWITCH"
/**
 * Each key string equals its constant's name; renaming one makes reads fall back to the default
 * instead of the stored value.
 */
private const val KEY_NO_OPERATION_AD_SWITCH = "KEY_NO_OPERATION_AD_SWITCH"
private const val KEY_VERIFY_SUPER_RED_SWITCH = "KEY_VERIFY_SUPER_RED_SWITCH"
private const val KEY_BGM_SWITCH = "KEY_BGM_SWITCH"

/**
 * 广告开关，默认开启
 */
fun adSwitchFlow(): Flow<Boolean> = DataStoreUtil.getValueFlow(KEY_AD_SWITCH, true)

/**
 * Uses the same default as adSwitchFlow, so both report true before anything is saved.
 */
suspend fun isAdSwitchEnabled(): Boolean = DataStoreUtil.getValue(KEY_AD_SWITCH, true)

/**
 * A write makes adSwitchFlow emit the new value; writing the current value emits nothing because
 * of distinctUntilChanged.
 */
suspend fun setAdSwitchEnabled(enabled: Boolean) = DataStoreUtil.putValue(KEY_AD_SWITCH, enabled)

/**
 * 广告是否开启（同步读取广告开关）
 */
fun isAdEnabled(): Boolean = runBlocking { isAdSwitchEnabled() }

/**
 * 无操作激励视频开关，默认开启
 */
fun noOperationAdSwitchFlow(): Flow<Boolean> = DataStoreUtil.getValueFlow(KEY_NO_OPERATION_AD_SWITCH, true)

suspend fun isNoOperationAdSwitchEnabled(): Boolean = DataStoreUtil.getValue(KEY_NO_OPERATION_AD_SWITCH, true)

suspend fun setNoOperationAdSwitchEnabled(enabled: Boolean) = DataStoreUtil.putValue(KEY_NO_OPERATION_AD_SWITCH, enabled)

/**
 * 验证超级红包开关，默认关闭
 */
fun verifySuperRedFlow(): Flow<Boolean> = DataStoreUtil.getValueFlow(KEY_VERIFY_SUPER_RED_SWITCH, false)

suspend fun isVerifySuperRedEnabled(): Boolean = DataStoreUtil.getValue(KEY_VERIFY_SUPER_RED_SWITCH, false)

suspend fun setVerifySuperRedEnabled(enabled: Boolean) = DataStoreUtil.putValue(KEY_VERIFY_SUPER_RED_SWITCH, enabled)

/**
 * 背景音乐开关，默认开启
 */
fun bgmSwitchOnFlow(): Flow<Boolean> = DataStoreUtil.getValueFlow(KEY_BGM_SWITCH, true)

/**
 * 转换服务端数据时读取的应用开关：当前"验证超级红包"开关的值
 */
fun isVerifySuperRedOn(): Boolean = runBlocking { isVerifySuperRedEnabled() }
