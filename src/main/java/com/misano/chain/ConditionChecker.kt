/*
 * Holds a value with a list of Condition objects added builder-style; instances come only from
 * Factory.create, and getConditions returns a copy so callers cannot change the list.
 */
package com.misano.chain

/**
 * 条件验证器
 */

class ConditionChecker<T> private constructor(private val value: T) {
    private val _conditionList: MutableList<Condition<T>> by lazy { mutableListOf() }
    fun getConditions(): List<Condition<T>> =
        _conditionList.toList()

    fun getValue(): T = value

    fun addCondition(condition: Condition<T>): ConditionChecker<T> {
        _conditionList.add(condition)
        return this
    }

    companion object Factory {
        fun <T> create(value: T) = ConditionChecker(value)
    }
}
