/*
 * Holds the current quiz question in a StateFlow and drives the answer cycle. fetchQuestionInfo
 * loads a question into the flow. submitAnswer posts the chosen option for that question, plays a
 * sound, shows any gold-coin reward and then loads the next question. A question must be fetched
 * before submitting, because submitting reads it from the flow.
 */
package com.garvarel.answer.repository

import androidx.fragment.app.FragmentActivity
import com.garvarel.answer.R
import com.garvarel.answer.bean.QuestionInfoVo
import com.garvarel.answer.http.HttpApiAnswer
import com.garvarel.common.bean.sumRewardNum
import com.garvarel.common.bean.updateCache
import com.garvarel.common.constant.RewardTypeEnum
import com.garvarel.common.http.core.HttpManager
import com.garvarel.common.http.request.createHttpRequest
import com.garvarel.common.http.request.load
import com.garvarel.common.interfaces.VideoAdServiceHolder
import com.garvarel.common.util.SoundPlayerUtil
import com.misano.lib.ktx.lazy.lazyMutableStateFlow
import com.misano.lib.ktx.lazy.lazyStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * 答题数据仓库：当前题目与提交答案
 */
object AnswerRepository {

    /**
     * The API is created through HttpManager on first use.
     */
    private val api: HttpApiAnswer by lazy { HttpManager.createApi(HttpApiAnswer::class.java) }
    private val questionRequest by createHttpRequest()
    private val submitRequest by createHttpRequest()

    /**
     * Only this object writes the mutable flow; callers get the read-only view.
     */
    private val questionInfoFlowInner by lazyMutableStateFlow<QuestionInfoVo?>(null)
    private val questionInfoFlow by lazyStateFlow(questionInfoFlowInner)

    /**
     * 当前题目，未加载时为null
     */
    fun questionInfoFlow(): StateFlow<QuestionInfoVo?> = questionInfoFlow

    /**
     * 加载当前题目
     */
    suspend fun fetchQuestionInfo() {
        questionRequest.load(block = {
            api.loadQuestionInfo()
        }) {
            questionInfoFlowInner.value = it
        }
    }

    /**
     * 提交答案：答对播放正确音效并发放奖励，答错播放错误音效，之后加载下一题
     */
    suspend fun submitAnswer(activity: FragmentActivity, option: String) {
        // Without a loaded question there is nothing to answer.
        val question = questionInfoFlowInner.value ?: return
        // With no response data the method returns here, so no sound plays and the next question
        // is not loaded.
        val result = submitRequest.load(block = {
            api.submitAnswer(question.questionId, option)
        }) {
            // The reward is written to the cache inside the load callback, before the sound and
            // the dialog below.
            it?.rewardVo?.updateCache()
        }.getOrNull()?.data ?: return

        if (result.isRight) {
            SoundPlayerUtil.play(activity, R.raw.answer_correct)
            result.rewardVo?.let {
                // The dialog shows only the gold-coin total of the reward; a right answer with no
                // rewardVo plays just the sound.
                VideoAdServiceHolder.getInstance().showThrowSuccessDialog(activity, it.sumRewardNum(RewardTypeEnum.GOLD_COIN))
            }
        } else {
            SoundPlayerUtil.play(activity, R.raw.answer_mistake)
        }
        // Runs after either branch, so the flow moves on to the next question.
        fetchQuestionInfo()
    }
}
