package com.garvarel.task.bean

/**
 * Built once on first lookup instead of on every call.
 */
private val typeValues by lazy { DailyTaskType.entries.toTypedArray() }

fun Int.ofValue(): DailyTaskType? = findByType(this)

/**
 * Returns null for an unknown value; if two entries share a type, the first declared one wins.
 */
fun findByType(value: Int): DailyTaskType? = typeValues.firstOrNull { it.type == value }
