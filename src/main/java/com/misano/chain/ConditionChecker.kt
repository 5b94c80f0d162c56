package com.misano.chain

/**
 * 条件验证器
 */

class ConditionChecker private constructor(val value: Any?) {
    private val _conditionList: MutableList<Condition> by lazy { mutableListOf() }
    /**
     * Returns a copy, so callers cannot change the stored conditions.
     */
    val conditions: List<Condition>
        get() = _conditionList.toList()

    fun addCondition(condition: Condition): ConditionChecker {
        _conditionList.add(condition)
        return this
    }

    companion object Factory {
        fun create(value: Any?) = ConditionChecker(value)
    }
}
