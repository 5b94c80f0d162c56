package com.garvarel.common.interfaces

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment

/**
 * WeChat login and bind; each returns whether it succeeded.
 */
interface RewardCheckService {
    suspend fun launchWeChatAuthLogin(activity: ComponentActivity): Boolean

    suspend fun launchWeChatAuthLogin(fragment: Fragment): Boolean

    suspend fun launchWeChatAuthReLogin(activity: ComponentActivity): Boolean
}
