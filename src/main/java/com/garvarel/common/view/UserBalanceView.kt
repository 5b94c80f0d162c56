/*
 * Displays the gold field of each UserInfoBean emitted by a flow as the balance text.
 */
package com.garvarel.common.view

import android.content.Context
import android.util.AttributeSet
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.garvarel.basic.base.BaseAppView
import com.garvarel.common.bean.UserInfoBean
import com.garvarel.common.databinding.ViewUserBalanceBinding
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * The user's gold balance with its coin icon.
 */
class UserBalanceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseAppView<ViewUserBalanceBinding>(context, attrs, defStyleAttr) {

    // 收集金币变化并显示余额
    fun attachToLifecycleOwner(owner: LifecycleOwner, flow: Flow<UserInfoBean>) {
        // Collection runs in the owner's lifecycleScope and stops when that scope is cancelled on
        // destroy; every call launches another collector on the same text view.
        owner.lifecycleScope.launch {
            flow.collect {
                binding.tvBalanceNum.text = it.gold.toString()
            }
        }
    }
}
