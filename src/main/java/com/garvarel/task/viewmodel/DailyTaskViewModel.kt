/*
 * Backs the daily-task screen by loading the task list into a state flow, sending each task type
 * to the screen or ad flow that completes it, and claiming task rewards. Sticky EventBus refresh
 * events of the daily-task kind reload the list. The subscription is registered at construction
 * and removed in onCleared. A successful claim shows the summed gold coins in a dialog and then
 * reloads the list.
 */
package com.garvarel.task.viewmodel

import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import com.garvarel.basic.base.BaseEvent
import com.garvarel.common.bean.CommonRewardVo
import com.garvarel.common.bean.sumRewardNum
import com.garvarel.common.bean.updateCache
import com.garvarel.common.constant.NavigationTabEnum
import com.garvarel.common.constant.RewardTypeEnum
import com.garvarel.common.constant.VideoAdTypeEnum
import com.garvarel.common.event.RefreshEvent
import com.garvarel.common.event.RefreshTypeEnum
import com.garvarel.common.http.core.HttpManager
import com.garvarel.common.http.request.createHttpRequest
import com.garvarel.common.http.request.load
import com.garvarel.common.interfaces.VideoAdServiceHolder
import com.garvarel.common.util.AppRouter
import com.garvarel.common.viewmodel.BaseAppViewModel
import com.garvarel.sign.viewmodel.SignInViewModel
import com.garvarel.task.bean.DailyTaskType
import com.garvarel.task.bean.DailyTaskVo
import com.garvarel.task.http.HttpApiDailyTask
import com.misano.lib.ktx.lazy.lazyMutableStateFlow
import com.misano.lib.ktx.lazy.lazyStateFlow
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DailyTaskViewModel(app: Application) : BaseAppViewModel(app) {
    private val api: HttpApiDailyTask by lazy { HttpManager.createApi(HttpApiDailyTask::class.java) }
    private val taskListFlowInner by lazyMutableStateFlow<List<DailyTaskVo>>(arrayListOf())
    /**
     * Read-only view for observers. Only loadList writes the backing flow, which starts as an
     * empty list.
     */
    val taskListFlow by lazyStateFlow(taskListFlowInner)
    private val listRequest by createHttpRequest()
    private val receiveRequest by createHttpRequest()
    /**
     * Built directly from the application rather than obtained from a provider. It is used only to
     * show the sign-in dialog.
     */
    private val signViewModel by lazy { SignInViewModel(app) }

    init {
        EventBus.getDefault().register(this)
    }

    override fun onCleared() {
        EventBus.getDefault().unregister(this)
    }


    /**
     * Being sticky, a refresh event posted before this object registered is still delivered at
     * registration, so a load can start during construction. Handling runs on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessageEvent(event: BaseEvent<*>) {
        when (event) {
            is RefreshEvent -> {
                // Refresh events of any other type are ignored.
                if (event.data == RefreshTypeEnum.DAILY_TASK) {
                    loadDailyTaskList()
                }
            }
        }
    }

    fun loadDailyTaskList() {
        viewModelScope.launch {
            loadList()
        }
    }

    fun doDailyTask(activity: FragmentActivity, data: DailyTaskVo) {
        viewModelScope.launch {
            // This only starts the task. No reward is claimed here, and task types not listed
            // below do nothing.
            when (data.taskTypeEnum) {
                DailyTaskType.SIGN_IN -> {
                    signViewModel.showSignInDialog(activity)
                }
                DailyTaskType.VIDEO_AD -> {
                    VideoAdServiceHolder.getInstance().watchVideoToConsume(
                        activity,
                        VideoAdTypeEnum.DAILY_TASK,
                        "rv008"
                    )
                }
                DailyTaskType.TURNTABLE -> {
                    AppRouter.openTurntable()
                }
                DailyTaskType.DONATE,
                DailyTaskType.POVERTY -> {
                    AppRouter.openMainTab(NavigationTabEnum.ACTIVITY)
                }
                else -> {}
            }
        }
    }

    fun receiveDailyTaskReward(activity: FragmentActivity, data: DailyTaskVo) {
        viewModelScope.launch {
            // A null result ends the coroutine early, so no dialog is shown and no reload happens.
            val rewardVo = receiveReward(data.taskType) ?: return@launch
            VideoAdServiceHolder.getInstance().showThrowSuccessDialog(
                activity,
                rewardVo.sumRewardNum(RewardTypeEnum.GOLD_COIN)
            )
            // The list is reloaded only after a successful claim, once the dialog has been
            // requested.
            loadList()
        }
    }

    private suspend fun loadList() = listRequest.load(block = {
        api.loadDailyTaskList()
    }) {
        // A null body is stored as an empty list, so the flow never holds null.
        taskListFlowInner.value = it ?: arrayListOf()
    }.getOrNull()?.data

    private suspend fun receiveReward(taskType: Int) = receiveRequest.load(block = {
        api.receiveDailyTaskReward(taskType)
    }) {
        // The received reward is passed to updateCache before its data is returned to the caller.
        it?.updateCache()
    }.getOrNull()?.data
}
