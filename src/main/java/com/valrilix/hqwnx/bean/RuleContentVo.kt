package com.valrilix.hqwnx.bean

/**
 * 规则内容
 */
data class RuleContentVo(val rule: String? = null)
