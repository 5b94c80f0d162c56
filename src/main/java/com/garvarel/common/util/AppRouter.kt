/*
 * Wraps DRouter navigation so callers open pages by method instead of by path string. Most methods
 * build a request for a fixed path, add extras such as start flags or arguments, and start it. The
 * picker and browser methods instead build with no path and hand DRouter a ready-made Intent under
 * the via-intent extra. Picker results come back through ActivityResultAdapter, which turns
 * DRouter's activity callback into a plain Kotlin lambda.
 */
package com.garvarel.common.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Browser
import com.didi.drouter.api.DRouter
import com.didi.drouter.router.RouterCallback
import com.garvarel.common.constant.NavigationTabEnum

object AppRouter {
    //============================================================================================
    //
    //
    //  首页
    //
    //
    //============================================================================================
    fun openMain() {
        // FLAG_ACTIVITY_CLEAR_TOP is passed under DRouter's flags extra. If the main page is
        // already in the back stack, the activities above it are finished and that page comes to
        // the front, rather than a second copy being stacked.
        DRouter.build("/app/main")
            .putExtra("router_start_activity_flags", Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .start()
    }

    /**
     * Starts the main page the same way as openMain, with the chosen tab attached under
     * KEY_MAIN_TARGET_INDEX so the main page can switch to it. The value is the enum itself, not
     * an int index.
     */
    fun openMainTab(tab: NavigationTabEnum) {
        DRouter.build("/app/main")
            .putExtra("KEY_MAIN_TARGET_INDEX", tab)
            .putExtra("router_start_activity_flags", Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .start()
    }

    //============================================================================================
    //
    //
    //  启动页
    //
    //
    //============================================================================================
    fun openLauncher() {
        // Requests FLAG_ACTIVITY_CLEAR_TASK so the activities already in the task are dropped when
        // the launcher starts.
        DRouter.build("/app/launcher")
            .putExtra("router_start_activity_flags", Intent.FLAG_ACTIVITY_CLEAR_TASK)
            .start()
    }

    //============================================================================================
    //
    //
    //  测试
    //
    //
    //============================================================================================
    fun openTestPage() {
        DRouter.build("/app/test")
            .start()
    }

    //============================================================================================
    //
    //
    //  mine
    //
    //
    //============================================================================================
    fun openAccountLogout() {
        DRouter.build("/app/account-logout")
            .start()
    }

//============================================================================================
    //
    //  设置页的对外路由
    //
    //
    //============================================================================================
    fun openSetting() {
        DRouter.build("/app/setting")
            .start()
    }

    //============================================================================================
    //
    //  反馈页面
    //
    //
    //============================================================================================
    fun openFeedback() {
        DRouter.build("/app/feedback")
            .start()
    }

    //============================================================================================
    //
    //  邀请
    //
    //
    //============================================================================================
    fun openInviteFriendList() {
        DRouter.build("/app/invite-friend/friend-list")
            .start()
    }

    /**
     * A null path makes DRouter skip route lookup and start the Intent passed under
     * router_start_activity_via_intent. The adapter then forwards the result code and data to
     * onActivityResult.
     */
    fun startPickerForResult(context: Context, pickerIntent: Intent, onActivityResult: (Int, Intent?) -> Unit) {
        DRouter.build(null)
            .putExtra("router_start_activity_via_intent", pickerIntent)
            .start(context, ActivityResultAdapter(onActivityResult))
    }

    //============================================================================================
    //
    //  通用的浏览器对外路由
    //
    //
    //============================================================================================
    fun openBrowser(context: Context, url: String) {
        val browserIntent = Intent().apply {
            action = Intent.ACTION_VIEW
            data = Uri.parse(url)
            // EXTRA_APPLICATION_ID tags the request with this app's package name. Browsers use it
            // to reuse one tab for repeated links from the same app instead of opening a new tab
            // each time.
            putExtra(Browser.EXTRA_APPLICATION_ID, context.packageName)
        }
        // Started with no path, as in startPickerForResult, but with no result callback attached.
        DRouter.build(null)
            .putExtra("router_start_activity_via_intent", browserIntent)
            .start(context)
    }

    //============================================================================================
    //
    //
    //  大转盘
    //
    //
    //============================================================================================
    fun openTurntable() {
        DRouter.build("/app/turntable")
            .start()
    }

    //============================================================================================
    //
    //  打开Web页面
    //
    //
    //============================================================================================
    fun openWebPage(context: Context, url: String) {
        // Opens the in-app web page with the URL under KEY_WEB_URL, unlike openBrowser, which
        // hands the link to an external browser.
        DRouter.build("/common/web")
            .putExtra("KEY_WEB_URL", url)
            .start()
    }


    //============================================================================================
    //
    //	Internal Class
    //
    //
    //============================================================================================

    /**
     * startActivityForResult 的回调
     *
     * */
    class ActivityResultAdapter(private val onActivityResult: (Int, Intent?) -> Unit) : RouterCallback.ActivityCallback() {
        /**
         * Passes DRouter's result straight to the lambda given in the constructor, so callers
         * never subclass RouterCallback themselves.
         */
        override fun onActivityResult(resultCode: Int, data: Intent?) {
            onActivityResult.invoke(resultCode, data)
        }
    }
}
