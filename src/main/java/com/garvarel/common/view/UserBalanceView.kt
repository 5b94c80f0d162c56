package com.garvarel.common.view

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.garvarel.common.bean.UserInfoBean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class UserBalanceView {

    // 收集金币变化并显示余额
    fun attachToLifecycleOwner(owner: LifecycleOwner, flow: Flow<UserInfoBean>) {
        // lifecycleScope runs on the main thread and is cancelled when the owner is destroyed, so
        // the view updates directly.
        owner.lifecycleScope.launch {
            flow.collect {
                binding.tvBalanceNum.text = it.gold.toString()
            }
        }
    }
}
