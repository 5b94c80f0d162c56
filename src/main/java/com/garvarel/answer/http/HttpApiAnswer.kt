package com.garvarel.answer.http

import com.garvarel.answer.bean.AnswerResultVo
import com.garvarel.answer.bean.QuestionInfoVo
import com.garvarel.common.bean.AppHttpResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 答题接口
 */
interface HttpApiAnswer {

    /**
     * 当前题目
     */
    @POST("answer/question-info")
    suspend fun loadQuestionInfo(): AppHttpResponse<QuestionInfoVo>

    /**
     * 提交答案
     * @param option 所选的选项
     */
    @FormUrlEncoded
    @POST("answer/submit")
    suspend fun submitAnswer(
        @Field("questionId") questionId: Long,
        @Field("option") option: String
    ): AppHttpResponse<AnswerResultVo>
}
