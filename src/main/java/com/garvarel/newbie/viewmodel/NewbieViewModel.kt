/*
 * Runs the newbie guide as a chain of dialogs, each awaited through showAndAwait, which suspends
 * the caller until that dialog is dismissed. The dialogue list decides whether the guide runs at
 * all. The scratch dialog's callback records the reward, and the welfare dialog opens only if a
 * reward was recorded.
 */
package com.garvarel.newbie.viewmodel

import android.app.Application
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.garvarel.basic.base.BaseAppDialog
import com.garvarel.common.bean.CommonRewardVo
import com.garvarel.common.bean.updateCache
import com.garvarel.common.dialog.BlessingWelfareDialog
import com.garvarel.common.http.core.HttpManager
import com.garvarel.common.http.request.createHttpRequest
import com.garvarel.common.http.request.load
import com.garvarel.common.viewmodel.BaseAppViewModel
import com.garvarel.newbie.dialog.NewbieConversationDialog
import com.garvarel.newbie.dialog.NewbieScratchDialog
import com.garvarel.newbie.dialog.NewbieWelfareDialog
import com.garvarel.newbie.http.HttpApiNewbie
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * 新手引导：对话、刮奖、新人福利；祈福弹窗
 */
class NewbieViewModel(app: Application) : BaseAppViewModel(app) {

    private val api: HttpApiNewbie by lazy { HttpManager.createApi(HttpApiNewbie::class.java) }
    private val dialogueRequest by createHttpRequest()
    private val scratchRequest by createHttpRequest()

    /**
     * 新用户依次经过对话、刮奖、新人福利三个弹窗，每个弹窗关闭后才显示下一个
     */
    suspend fun startNewbie(activity: FragmentActivity) {
        // An empty list means the user is not new (or the request failed), so the guide is skipped.
        val dialogueList = dialogueRequest.load(block = {
            api.loadDialogueList()
        }).getOrNull()?.data
        if (dialogueList.isNullOrEmpty()) return

        showAndAwait(NewbieConversationDialog(activity, dialogueList))

        // Set only by the scratch callback. It stays null if the user closes the scratch dialog
        // without a successful scratch.
        var reward: CommonRewardVo? = null
        showAndAwait(NewbieScratchDialog(activity) {
            // Tells the dialog whether the scratch succeeded, meaning a reward was returned.
            scratch()?.also { reward = it } != null
        })

        // Without a reward the guide ends after the scratch dialog.
        val welfare = reward ?: return
        showAndAwait(NewbieWelfareDialog(activity, welfare))
    }

    /**
     * 祈福福利弹窗
     */
    fun showBlessingWelfareDialog(context: Context) {
        BlessingWelfareDialog(context).show()
    }

    /**
     * 刮奖：领取新人福利并刷新本地缓存
     */
    private suspend fun scratch(): CommonRewardVo? = scratchRequest.load(block = {
        api.scratch()
    }) {
        // The local cache is updated from the reward before it is returned. A response without
        // data skips the update.
        it?.updateCache()
    }.getOrNull()?.data

    /**
     * 显示弹窗，挂起到弹窗关闭
     */
    private suspend fun showAndAwait(dialog: BaseAppDialog<*>) {
        // The dismiss callback is registered before show, so a dismissal is never missed, and the
        // caller resumes only when the dialog closes.
        suspendCancellableCoroutine { continuation ->
            dialog.registerDialogCallback(
                onDismiss = {
                    continuation.resume(Unit)
                }
            ).show()
        }
    }
}
