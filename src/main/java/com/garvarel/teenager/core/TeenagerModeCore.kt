/*
 * Switches teenager mode on or off through a password-carrying server call, then records the new
 * state and leaves the screen. Each public function launches in the activity's lifecycle scope and
 * sends its call through its own request object. On success it updates the switch, shows a toast,
 * opens the MINE main tab and finishes the activity. Turning off also needs a non-null response
 * that PasswordVerifier accepts. A null response stops silently, while a failed check shows a
 * wrong-password toast.
 */
package com.garvarel.teenager.core

import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.garvarel.basic.util.DataStoreUtil
import com.garvarel.common.constant.NavigationTabEnum
import com.garvarel.common.http.core.HttpManager
import com.garvarel.common.http.request.createHttpRequest
import com.garvarel.common.http.request.load
import com.garvarel.common.interfaces.UserInfoManager
import com.garvarel.common.util.AppRouter
import com.garvarel.teenager.R
import com.garvarel.teenager.http.HttpApiTeenager
import toast.ToastUtil
import kotlinx.coroutines.launch
import password.PasswordVerifier

/**
 * @description 青少年模式核心类
 */
object TeenagerModeCore {

    /**
     * Built lazily, so the API proxy is only created on the first turn-on or turn-off call.
     */
    private val api by lazy { HttpManager.instance.createApi(HttpApiTeenager::class.java) }

    private val turnOnRequest by createHttpRequest()

    private val turnOffRequest by createHttpRequest()


    /**
     * 开启青少年模式
     */
    fun turnOn(activity: ComponentActivity, password: String) {
        // Bound to the activity's lifecycle, so the work is cancelled if the activity is destroyed
        // first.
        activity.lifecycleScope.launch {
            turnOnRequest.load(
                block = { api.turnOn(password) }
            ) {
                updateTeenagerSwitch(true)
                ToastUtil.show(activity.getString(R.string.teenager_mode_turn_on))
                AppRouter.openMainTab(NavigationTabEnum.MINE)
                activity.finish()
            }
        }
    }

    /**
     * 关闭青少年模式
     */
    fun turnOff(activity: ComponentActivity, password: String) {
        activity.lifecycleScope.launch {
            turnOffRequest.load(
                block = { api.turnOff(password) }
            ) { bean ->
                bean ?: return@load

                if (!PasswordVerifier.verify(bean)) {
                    ToastUtil.show(activity.getString(R.string.teenager_password_wrong))
                    return@load
                }

                updateTeenagerSwitch(false)
                ToastUtil.show(activity.getString(R.string.teenager_mode_turn_off))
                AppRouter.openMainTab(NavigationTabEnum.MINE)
                activity.finish()
            }
        }
    }

    /**
     * update teenager switch
     */
    private suspend fun updateTeenagerSwitch(teenagerSwitchOn: Boolean) {
        // Sets the in-memory user flag first, then persists the same value under a fixed DataStore
        // key.
        UserInfoManager.getInstance().setFlag(teenagerSwitchOn)
        DataStoreUtil.putBoolean("KEY_TEENAGER_MODE_SWITCH", teenagerSwitchOn)

    }
}
