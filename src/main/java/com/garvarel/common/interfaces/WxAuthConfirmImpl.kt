/*
 * Bridges the callback-based WeChatSdk login into suspend functions that return whether the
 * account was bound or logged in. The Activity and Fragment overloads both go through one Context
 * and LifecycleOwner version. A Fragment gives its host activity as the Context and itself as the
 * owner. That version shows a confirm dialog first, then runs the login. The re-login path skips
 * the dialog and picks bind or login from the stored user info.
 */
package com.garvarel.common.interfaces

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.garvarel.common.bean.UserInfoUtil
import com.garvarel.common.dialog.WeChatAuthConfirmDialog
import com.garvarel.common.util.WeChatSdk
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class WxAuthConfirmImpl : RewardCheckService {

    override suspend fun launchWeChatAuthLogin(activity: ComponentActivity): Boolean {
        return launchWeChatAuthLogin(activity, activity)
    }

    override suspend fun launchWeChatAuthLogin(fragment: Fragment): Boolean {
        return launchWeChatAuthLogin(fragment.requireActivity(), fragment)
    }

    /**
     * The coroutine resumes with bindWeChat's result only after the user confirms, WeChat answers
     * and the bind call finishes.
     */
    suspend fun launchWeChatAuthLogin(context: Context, owner: LifecycleOwner): Boolean =
        suspendCancellableCoroutine { cont ->
            val confirmDialog = WeChatAuthConfirmDialog(context) {
                WeChatSdk.loginWithWeChat { resp ->
                    // the receiver is the confirm dialog itself
                    dismiss()

                    // bindWeChat suspends and the SDK callback is not a coroutine, so the work
                    // starts in the owner's lifecycle scope.
                    owner.lifecycleScope.launch {
                        val userManager = UserInfoManager.getInstance()
                        cont.resume(userManager.bindWeChat(resp.code))
                    }
                }
            }
            confirmDialog.show()
        }

    override suspend fun launchWeChatAuthReLogin(activity: ComponentActivity): Boolean {
        return suspendCancellableCoroutine { cont ->
            WeChatSdk.loginWithWeChat { resp ->
                activity.lifecycleScope.launch {
                    val userManager = UserInfoManager.getInstance()

                    // When the user is not yet bound, the WeChat code is used to bind. Otherwise
                    // login() runs and the code is not used.
                    val wxBound = if (!UserInfoUtil.isWxBound(userManager.getUserInfo())) {
                        userManager.bindWeChat(resp.code)
                    } else {
                        userManager.login()
                    }
                    cont.resume(wxBound)
                }
            }
        }
    }
}
