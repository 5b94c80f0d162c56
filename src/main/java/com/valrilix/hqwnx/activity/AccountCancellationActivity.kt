/*
 * Shows the account-cancellation screen, reached through the router path "/app/account-logout",
 * with dark status bar text. initListener wires the back listener and a throttled click on
 * tvConfirmOperation, which launches a coroutine calling accountCancellation on the shared
 * UserInfoManager instance; initView and initData are empty.
 */
package com.valrilix.hqwnx.activity

import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.didi.drouter.annotation.Router
import com.garvarel.basic.base.BaseAppActivity
import com.garvarel.basic.base.initBackClickListener
import com.garvarel.common.interfaces.UserInfoManager
import com.valrilix.hqwnx.databinding.ActivityAccountLogoutBinding
import com.misano.lib.ktx.widget.setOnThrottleClickListener
import kotlinx.coroutines.launch

@Router(path = "/app/account-logout")
class AccountCancellationActivity : BaseAppActivity<ActivityAccountLogoutBinding>() {

    override fun isStatusBarTextDark(): Boolean = true

    override fun initView() {
    }

    private fun onClickOperation() {
        // lifecycleScope cancels this coroutine when the activity is destroyed, so a cancellation
        // call still suspended at that point does not finish.
        lifecycleScope.launch {
            UserInfoManager.getInstance().accountCancellation()
        }
    }

    override fun initListener() {
        binding.run {
            initBackClickListener(this@AccountCancellationActivity)
            tvConfirmOperation.setOnThrottleClickListener { _: TextView ->
                onClickOperation()
            }
        }
    }

    override fun initData() {
    }
}
