/*
 * A view model that runs answer submission and question loading in viewModelScope, so both stop
 * when the view model is cleared, and hands the repository's question flow to the UI to observe.
 * Loading first prepares the correct and mistake sounds, then fetches the question info.
 */
package com.garvarel.answer.viewmodel

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import com.garvarel.answer.R
import com.garvarel.answer.repository.AnswerRepository
import com.garvarel.common.util.SoundPlayerUtil
import com.garvarel.common.viewmodel.BaseAppViewModel
import kotlinx.coroutines.launch

/**
 * 答题主页面ViewModel，处理答题相关的业务逻辑
 */
class AnswerViewModel(app: Application) : BaseAppViewModel(app) {

    /** 答题数据仓库层，负责答题相关的数据请求和状态管理 */
    private val repo: AnswerRepository by lazy { AnswerRepository }

    /**
     * 提交答案
     *
     * 该方法启动一个协程在ViewModel的作用域内提交用户的答案。
     *
     * @param option 用户选择的答案选项
     *
     * @return 处理答案提交逻辑的协程Job。
     */
    fun answer(activity: FragmentActivity, option: String) = viewModelScope.launch {
        // The activity is passed through to the repository along with the chosen option.
        repo.submitAnswer(activity, option)
    }

    /**
     * 获取问题信息流
     *
     * 该方法用于获取一个流，其中包含有关当前问题的信息。您可以使用此流来观察
     * 问题信息的变化并适时地更新UI。
     *
     * @return 返回一个包含问题信息的Flow对象。
     */
    fun getQuestionInfoFlow() = repo.questionInfoFlow()

    /**
     * 加载题目信息
     *
     * 此函数在ViewModel的作用域内启动一个协程来加载题目信息。
     *
     * @return 启动的协程
     */
    fun loadQuestionInfo() = viewModelScope.launch {
        // The sounds are requested in the same coroutine before the fetch.
        SoundPlayerUtil.loadSounds(getApplication(), R.raw.answer_correct, R.raw.answer_mistake)
        repo.fetchQuestionInfo()
    }
}
