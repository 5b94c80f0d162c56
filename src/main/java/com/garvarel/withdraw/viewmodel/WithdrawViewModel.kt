/*
 * Runs the withdrawal screen's logic: it plays a sound when created, exposes the repository's
 * account info and record paging, loads config and records, and drives a withdrawal request. A
 * withdrawal passes through an ordered chain of inner condition classes. Each condition checks a
 * rule, may suspend on a dialog until the user settles it, or shows a tip and stops the chain.
 * When every condition passes, the request is submitted and the result dialogs are shown in
 * sequence. The conditions are inner classes because they read accountInfoFlow and the repository
 * of the enclosing instance.
 */
package com.garvarel.withdraw.viewmodel

import android.app.Application
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.garvarel.basic.util.DataStoreUtil
import com.garvarel.common.bean.CommonRewardVo
import com.garvarel.common.bean.UserInfoUtil
import com.garvarel.common.constant.NavigationTabEnum
import com.garvarel.common.constant.SuperRedSceneEnum
import com.garvarel.common.constant.VideoAdTypeEnum
import com.garvarel.common.dialog.CommonRuleDialog
import com.garvarel.common.dialog.CommonTipDialog
import com.garvarel.common.interfaces.RewardCheckServiceHolder
import com.garvarel.common.interfaces.SuperRedCoreHolder
import com.garvarel.common.interfaces.UserInfoManager
import com.garvarel.common.interfaces.VideoAdServiceHolder
import com.garvarel.common.util.AppRouter
import com.garvarel.common.util.SoundPlayerUtil
import com.garvarel.common.viewmodel.BaseAppViewModel
import com.garvarel.withdraw.R
import com.garvarel.withdraw.bean.WithdrawAccountInfoVo
import com.garvarel.withdraw.bean.WithdrawConfigVo
import com.garvarel.withdraw.dialog.WithdrawAmountDialog
import com.garvarel.withdraw.dialog.WithdrawClockConditionDialog
import com.garvarel.withdraw.dialog.WithdrawConsumedConditionDialog
import com.garvarel.withdraw.dialog.WithdrawForceAdDialog
import com.garvarel.withdraw.dialog.WithdrawSuccessDialog
import com.garvarel.withdraw.dialog.WithdrawSuperRedCompleteDialog
import com.garvarel.withdraw.dialog.WithdrawSuperRedScanDialog
import com.garvarel.withdraw.dialog.WithdrawVideoAdConditionDialog
import com.garvarel.withdraw.repository.WithdrawRepository
import com.misano.chain.Condition
import com.misano.chain.ConditionChecker
import com.misano.lib.paging.PagingSource
import toast.ToastUtil
import videoad.VideoAdManager
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class WithdrawViewModel(app: Application) : BaseAppViewModel(app) {

    /**
     * Created on first use, so the init sound and the property getters are the only work done
     * before a repository call.
     */
    private val repo by lazy { WithdrawRepository() }

    /**
     * Conditions read this flow's current value synchronously, so a check made before the
     * repository has loaded account info sees null.
     */
    val accountInfoFlow: StateFlow<WithdrawAccountInfoVo?>
        get() = repo.accountInfoFlow

    fun getRecordPaging(): PagingSource {
        return repo.getRecordPaging()
    }

    init {
        // Plays on every creation of this ViewModel, including recreation after the old one is
        // cleared.
        SoundPlayerUtil.play(app, R.raw.launch_withdraw)
    }

    fun getWithdrawNeedAudit(rewardVo: CommonRewardVo): Boolean {
        // Only the value 1 means the withdrawal waits for audit; 0 or any other value counts as
        // completed.
        return rewardVo.withdrawCheckFlag == 1
    }

    fun launchWithdraw(activity: FragmentActivity, data: WithdrawConfigVo) {
        // With no user info the call returns silently, without a tip or a dialog.
        if (UserInfoUtil.isUserInfoEmpty(UserInfoManager.getInstance().getUserInfo())) {
            return
        }

        viewModelScope.launch {

            // Order decides which dialog the user meets first. InsufficientOpportunityCondition
            // appears both first and second-to-last, so the limit flags are read again after the
            // interactive steps before it.
            val checker = ConditionChecker.create(data)
                .addCondition(InsufficientOpportunityCondition())
                .addCondition(ConsumeMoneyCondition())
                .addCondition(ClockCountCondition())
                .addCondition(VideoAdCountCondition())
                .addCondition(SuperRedCondition())
                .addCondition(UserLevelCondition())
                .addCondition(PreposeVideoAdCondition())
                .addCondition(SequenceCondition())
                .addCondition(InsufficientOpportunityCondition())
                .addCondition(BindWeChatCondition())

            val withdrawVo = checker.getValue()

            // For each condition, a passing check moves on, and a successful interactive recovery
            // also moves on. Otherwise executeIfFailed runs and the whole launch ends without
            // submitting. Example: a user who has watched 2 videos when 5 are needed gets the
            // video dialog, and a false result from it stops the chain.
            for (condition in checker.getConditions()) {
                if (condition.checkCondition(activity, withdrawVo)) {
                    continue
                }

                if (condition.executeToContinueIfFailed(activity, withdrawVo)) {
                    continue
                }

                condition.executeIfFailed(activity, withdrawVo)
                return@launch
            }

            // A null result ends the flow with no dialog and no config reload.
            val rewardVo = repo.submitWithdraw(data.id)
            if (rewardVo == null) {
                return@launch
            }

            // An audited withdrawal gets a toast and a config reload but skips both success
            // dialogs.
            if (getWithdrawNeedAudit(rewardVo)) {
                ToastUtil.show(getString(R.string.launch_withdraw_need_audit))
                loadWithdrawConfig()
                return@launch
            }

            // 成功提现
            suspendCancellableCoroutine { cancellableContinuation ->
                WithdrawSuccessDialog(context = activity)
                    .registerDialogCallback(
                        onDismiss = {
                            cancellableContinuation.resume(Unit)
                        }
                    )
                    .show()
            }


            // Runs only after the success dialog is dismissed, because the suspension above
            // resumes in onDismiss. remark holds an amount in hundredths: "150" gives 1.5, while a
            // null or non-numeric remark gives 0.
            val money = rewardVo.remark?.toIntOrNull()?.div(100f) ?: 0f
            WithdrawAmountDialog(context = activity, amount = money).show()

            // 重新加载配置信息
            loadWithdrawConfig()
        }
    }

    fun loadRecordList() {
        viewModelScope.launch {
            repo.fetchRecordList()
        }
    }

    fun loadWithdrawConfig() {
        viewModelScope.launch {
            repo.fetchWithdrawConfig()
        }
    }

    fun refreshRecordList() {
        viewModelScope.launch {
            repo.refreshRecordList()
        }
    }

    fun showWithdrawRuleDialog(context: Context) {
        // Launched in the screen's own scope, so a screen destroyed while the rule loads shows
        // nothing.
        (context as LifecycleOwner).lifecycleScope.launch {
            // A null rule text shows nothing. The context must be a LifecycleOwner, or the cast
            // above throws.
            val text = repo.fetchRuleText() ?: return@launch
            CommonRuleDialog(
                context = context,
                content = text,
            ).show()
        }
    }

    /**
     * Fails when the account or the chosen config is flagged as limited. It overrides no recovery
     * step, so a failure goes to the tip dialog.
     */
    inner class InsufficientOpportunityCondition : Condition<WithdrawConfigVo> {
        override suspend fun checkCondition(
            activity: FragmentActivity,
            data: WithdrawConfigVo
        ): Boolean {
            val accountInfo = accountInfoFlow.value

            // Missing account info does not block here, so only data.isLimited decides in that
            // case.
            return (accountInfo == null || !accountInfo.isWithdrawLimited) && !data.isLimited
        }

        override fun executeIfFailed(activity: FragmentActivity, data: WithdrawConfigVo) {
            val content = getString(R.string.withdraw_insufficient_opportunity_tip_content)
            val btnOperation = getString(com.garvarel.basic.R.string.common_known_it)
            CommonTipDialog(
                context = activity,
                content = content,
                confirmText = btnOperation,
                hideCancel = true
            ).show()
        }
    }

    inner class ConsumeMoneyCondition : Condition<WithdrawConfigVo> {
        override suspend fun checkCondition(
            activity: FragmentActivity,
            data: WithdrawConfigVo
        ): Boolean {
            // Passes when the config has no consumption rule or the total consumed gold, as a
            // Long, reaches the requirement. Example: 300 consumed against 500 required fails and
            // opens the dialog below.
            return !data.hasConsumeGoldCondition || UserInfoManager.getInstance().getTotalConsumeGold()
                .toLong() >= data.requireCurrencyNum
        }

        override fun executeIfFailed(activity: FragmentActivity, data: WithdrawConfigVo) {
        }

        override suspend fun executeToContinueIfFailed(
            activity: FragmentActivity,
            data: WithdrawConfigVo
        ): Boolean {

            // Suspends until the dialog reports a result, and that Boolean decides whether the
            // chain continues. The video action lets the user watch an ad of type THROW_MONEY to
            // make progress.
            return suspendCancellableCoroutine { cancellableContinuation ->
                WithdrawConsumedConditionDialog(
                    context = activity,
                    requiredConsumedNum = data.requireCurrencyNum,
                    resultBlock = {
                        cancellableContinuation.resume(it)
                    },
                    videoAction = {
                        VideoAdServiceHolder.getInstance().watchVideoToConsume(
                            activity = activity,
                            adType = VideoAdTypeEnum.THROW_MONEY,
                            adKey = "rv002"
                        )
                    },
                ).show()
            }
        }
    }

    inner class ClockCountCondition : Condition<WithdrawConfigVo> {
        override suspend fun checkCondition(
            activity: FragmentActivity,
            data: WithdrawConfigVo
        ): Boolean {
            // Missing account info fails this check.
            val accountInfoVo = accountInfoFlow.value ?: return false

            return !accountInfoVo.hasClockCondition || accountInfoVo.isClockComplete
        }

        override fun executeIfFailed(activity: FragmentActivity, data: WithdrawConfigVo) {
        }

        override suspend fun executeToContinueIfFailed(
            activity: FragmentActivity,
            data: WithdrawConfigVo
        ): Boolean {

            // With account info still missing, this returns false without a dialog. The empty
            // executeIfFailed then runs, so the withdrawal stops silently.
            val accountInfoVo = accountInfoFlow.value ?: return false

            return suspendCancellableCoroutine { cancellableContinuation ->
                WithdrawClockConditionDialog(
                    context = activity,
                    requiredClockNum = accountInfoVo.requireClockNum,
                    resultBlock = {
                        cancellableContinuation.resume(it)
                    },
                    videoAction = {
                        VideoAdServiceHolder.getInstance().watchVideoToConsume(
                            activity = activity,
                            adType = VideoAdTypeEnum.DAILY_CLOCK,
                            adKey = "rv003"
                        )
                    },
                ).show()
            }
        }
    }

    inner class VideoAdCountCondition : Condition<WithdrawConfigVo> {
        override suspend fun checkCondition(
            activity: FragmentActivity,
            data: WithdrawConfigVo
        ): Boolean {
            // Compares today's video count from the cached user info with the config's required
            // count.
            return !data.hasVideoAdNumCondition || UserInfoManager.getInstance().getUserInfo().todayVideoNum >= data.requireTodayVideoNum
        }

        override fun executeIfFailed(activity: FragmentActivity, data: WithdrawConfigVo) {
        }

        override suspend fun executeToContinueIfFailed(
            activity: FragmentActivity,
            data: WithdrawConfigVo
        ): Boolean {

            // Uses the same ad type and key as the clock condition's video action.
            return suspendCancellableCoroutine { cancellableContinuation ->

                WithdrawVideoAdConditionDialog(
                    context = activity,
                    requiredVideoAdNum = data.requireTodayVideoNum,
                    resultBlock = {
                        cancellableContinuation.resume(it)
                    },
                    videoAction = {
                        VideoAdServiceHolder.getInstance().watchVideoToConsume(
                            activity = activity,
                            adType = VideoAdTypeEnum.DAILY_CLOCK,
                            adKey = "rv003"
                        )
                    }
                ).show()
            }
        }

    }

    inner class UserLevelCondition : Condition<WithdrawConfigVo> {
        override suspend fun checkCondition(
            activity: FragmentActivity,
            data: WithdrawConfigVo
        ): Boolean {
            // Passes when there is no level rule or the current level is at least the required
            // one.
            return !data.hasLevelCondition || UserInfoManager.getInstance().getUserLevel() >= data.requireLevelNum
        }

        override fun executeIfFailed(activity: FragmentActivity, data: WithdrawConfigVo) {
            // The message is formatted with the required level first and the current level second.
            val content = getString(
                R.string.withdraw_level_condition_tip_content,
                data.requireLevelNum,
                UserInfoManager.getInstance().getUserLevel(),
            )

            val btnOperation = getString(R.string.withdraw_level_condition_tip_operation)
            // Confirming opens the game tab in the main screen; the chain has already stopped, so
            // no withdrawal follows.
            CommonTipDialog(
                context = activity,
                content = content,
                confirmText = btnOperation,
                hideCancel = true,
                hideClose = false,
                canceledOnTouchOutside = true,
                cancelable = false,
                confirmCallback = {
                    AppRouter.openMainTab(NavigationTabEnum.GAME)
                },
                extra = "native001",
            ).show()
        }
    }

    inner class PreposeVideoAdCondition : Condition<WithdrawConfigVo> {
        override suspend fun checkCondition(
            activity: FragmentActivity,
            data: WithdrawConfigVo
        ): Boolean {
            // The check passes when no video ad is loaded. When one is loaded, the force-ad dialog
            // below runs.
            return VideoAdManager.instance.isAdLoaded().not()
        }

        override fun executeIfFailed(activity: FragmentActivity, data: WithdrawConfigVo) {
        }

        override suspend fun executeToContinueIfFailed(
            activity: FragmentActivity,
            data: WithdrawConfigVo
        ): Boolean {
            // Continues only when the dialog returns a non-null result. A numeric remark in that
            // result is stored in the repository as the pending amount; a non-numeric one is
            // ignored but still lets the chain continue.
            return suspendCancellableCoroutine { cancellableContinuation ->

                WithdrawForceAdDialog(
                    context = activity,
                    data = data,
                    result = {
                        val amount = it?.remark?.toIntOrNull()

                        if (amount != null) {
                            repo.setPendingAmount(amount)
                        }

                        cancellableContinuation.resume(it != null)
                    },
                ).show()
            }
        }
    }

    inner class SequenceCondition : Condition<WithdrawConfigVo> {
        override suspend fun checkCondition(
            activity: FragmentActivity,
            data: WithdrawConfigVo
        ): Boolean {
            // Missing account info fails the order check, and the result otherwise comes from the
            // account info's own comparison with this config.
            val accountInfoVo = accountInfoFlow.value ?: return false
            return accountInfoVo.checkSequenceCorrect(data)
        }

        override fun executeIfFailed(activity: FragmentActivity, data: WithdrawConfigVo) {
            CommonTipDialog(
                context = activity,
                content = getString(R.string.withdraw_sequence_condition_tip_content),
                confirmText = getString(com.garvarel.basic.R.string.common_known_it),
                hideCancel = true,
            ).show()
        }
    }

    inner class SuperRedCondition : Condition<WithdrawConfigVo> {
        override suspend fun checkCondition(
            activity: FragmentActivity,
            data: WithdrawConfigVo
        ): Boolean {
            // Passes when the config has no super red rule or the completed count reaches the
            // required one; missing account info fails it.
            val accountInfoVo = accountInfoFlow.value ?: return false

            return !data.hasSuperRedCondition || accountInfoVo.completeSuperRedNum >= data.requireSuperRedNum
        }

        override fun executeIfFailed(activity: FragmentActivity, data: WithdrawConfigVo) {
            // Runs in its own coroutine, so the chain has already ended by the time these dialogs
            // appear. A completed super red refreshes config but does not resume this withdrawal.
            viewModelScope.launch {
                val lastScene = DataStoreUtil.readValue(SuperRedSceneEnum.WITHDRAW.scene)

                // With no stored value for the withdraw scene, the scan dialog appears first, and
                // a false answer ends the flow before the super red dialog.
                if (lastScene.isNullOrEmpty()) {
                    val needToContinue = suspendCancellableCoroutine<Boolean> { cancellableContinuation ->
                        WithdrawSuperRedScanDialog(activity) {
                            cancellableContinuation.resume(it)
                        }.show()
                    }

                    if (!needToContinue) {
                        // 你不想试的话，走开
                        return@launch
                    }
                }

                // The data id is passed as the extra, tying the super red session to this
                // withdrawal option.
                SuperRedCoreHolder.getInstance().showSuperRedDialog(
                    activity = activity,
                    scene = SuperRedSceneEnum.WITHDRAW,
                    extra = data.id.toString(),
                    placement = "super001",
                ) {
                    // 重新刷新信息
                    loadWithdrawConfig()

                    // Writing an empty string makes the next failure show the scan dialog again,
                    // because the check above treats empty the same as absent.
                    DataStoreUtil.writeValue(SuperRedSceneEnum.WITHDRAW.scene, "")
                    WithdrawSuperRedCompleteDialog(activity).show()
                }
            }
        }
    }

    inner class BindWeChatCondition : Condition<WithdrawConfigVo> {
        override suspend fun checkCondition(
            activity: FragmentActivity,
            data: WithdrawConfigVo
        ): Boolean {
            // 如果已经绑定了微信，则不再提示
            return UserInfoUtil.isWxBound(UserInfoManager.getInstance().getUserInfo())
        }

        override fun executeIfFailed(activity: FragmentActivity, data: WithdrawConfigVo) {
        }

        override suspend fun executeToContinueIfFailed(
            activity: FragmentActivity,
            data: WithdrawConfigVo
        ): Boolean {
            // Suspends on the WeChat auth flow. On success, user info is requested again so later
            // checks see the binding, and the result decides whether the chain continues.
            val bindSuccess = RewardCheckServiceHolder.getInstance().launchWeChatAuthLogin(activity)
            if (bindSuccess) {
                UserInfoManager.getInstance().requestUserInfo()
            }

            return bindSuccess
        }
    }
}
