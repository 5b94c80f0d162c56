/*
 * Launch screen that runs one coroutine in order. If the protocol is not yet agreed, it suspends
 * until the protocol dialog resumes it. It then registers and records whether the account is
 * active. Only when registration succeeds does it load global info, record the startup time, start
 * the ad SDK, open the main page and finish itself. Each later step depends on register
 * succeeding, so the order must stay as it is.
 */
package com.valrilix.hqwnx.activity

import androidx.lifecycle.lifecycleScope
import com.didi.drouter.annotation.Router
import com.garvarel.basic.base.BaseAppActivity
import com.garvarel.common.dialog.LauncherProtocolDialog
import com.garvarel.common.interfaces.AdSdkProvider
import com.garvarel.common.interfaces.UserInfoManager
import com.garvarel.common.util.AppRouter
import com.valrilix.hqwnx.databinding.ActivityLauncherBinding
import com.valrilix.hqwnx.repository.UserRepository
import com.valrilix.hqwnx.util.AccountState
import com.valrilix.hqwnx.util.AgreeProtocolAction
import com.valrilix.hqwnx.util.GlobalCore
import com.valrilix.hqwnx.util.ProtocolStatus
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 启动页：首次启动先同意协议，然后注册、开屏广告，进入首页
 */
@Router(path = "/app/launcher")
class LauncherActivity : BaseAppActivity<ActivityLauncherBinding>() {

    override fun initView() {
    }

    override fun initListener() {
    }

    override fun initData() {
        lifecycleScope.launch {
            if (!ProtocolStatus.isAgreed()) {
                // Suspends until the user agrees; refusing ends the app from the dialog.
                suspendCancellableCoroutine { cont ->
                    LauncherProtocolDialog(activity, AgreeProtocolAction(cont)).show()
                }
            }
            // A failed register leaves the user here; the request has already shown why.
            val registered = UserInfoManager.getInstance().register()
            // Set before the check, so a failed register records false as well.
            AccountState.setActive(registered)
            // On failure the coroutine ends here, so the activity stays open and routes nowhere.
            if (!registered) return@launch
            GlobalCore.loadGlobalInfo()
            UserRepository.recordLastStartupTime()
            AdSdkProvider.getInstance().initAd()
            AppRouter.openMain()
            finish()
        }
    }
}
