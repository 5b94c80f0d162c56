package com.misano.lib.ktx.lazy

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 延迟创建的可变列表
 */
fun <T> lazyList(): Lazy<MutableList<T>> = lazy { mutableListOf() }

/**
 * 延迟创建的 [MutableStateFlow]，初始值为 [value]
 */
fun <T> lazyStateFlow(value: T): Lazy<MutableStateFlow<T>> = lazy { MutableStateFlow(value) }

/**
 * 将 [flow] 延迟暴露为只读的 [StateFlow]
 */
fun <T> lazyStateFlow(flow: MutableStateFlow<T>): Lazy<StateFlow<T>> = lazy { flow.asStateFlow() }

/**
 * 延迟创建的 [MutableStateFlow]，初始值为 [value]
 */
fun <T> lazyMutableStateFlow(value: T): Lazy<MutableStateFlow<T>> = lazy { MutableStateFlow(value) }
