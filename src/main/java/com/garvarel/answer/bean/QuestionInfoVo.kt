/*
 * Data models for the answer feature: a question with its options, and the result of submitting
 * one option.
 */
package com.garvarel.answer.bean

import com.garvarel.common.bean.CommonRewardVo

/**
 * 题目信息
 */
data class QuestionInfoVo(
    val questionId: Long = 0,
    val questionContent: String = "",
    /** 选项，提交时传所选的一项 */
    val options: List<String> = emptyList(),
)

/**
 * 答题结果；[rightFlag] 为1表示答对，答对时带奖励
 */
data class AnswerResultVo(
    val rightFlag: Int = 0,
    val rewardVo: CommonRewardVo? = null,
) {
    /**
     * Any rightFlag other than 1, including the default 0, counts as wrong.
     */
    val isRight: Boolean
        get() = rightFlag == 1
}
