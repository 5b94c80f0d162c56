/*
 * While seconds remain, launches the first installed app recorded for the info's id, or moves the
 * task to the background if it cannot. Once the count has run out, it advances the stage through
 * the API, shows the new info and resets the experience state.
 */
package com.garvarel.red.core

import android.util.Log

import androidx.fragment.app.FragmentActivity

import com.garvarel.red.bean.SuperRedInfo
import com.garvarel.red.interfaces.ISuperRedPrimaryDialog
import com.garvarel.red.utils.DebugUtils

/**
 * 体验已安装的app的任务
 */
internal suspend fun experienceInstalledAppAction(
    info: SuperRedInfo,
    primaryDialog: ISuperRedPrimaryDialog,
    activity: FragmentActivity
) {
    // Zero or below means the time has run out, so the else branch moves the stage on.
    if (SuperRedSdk._leftSecondsFlow.value > 0) {
        val apps = SuperRedSdk.installAppArray[info.id]
        val app = apps?.getOrNull(0)
        if (app != null) {
            val pm = activity.packageManager
            val launchIntent = pm.getLaunchIntentForPackage(app.packageName)
            if (DebugUtils.isDebug()) {
                Log.d("SuperRed", "要打开的App名为【${app.appName}】，包名为【${app.packageName}】，intent存在？${launchIntent != null}")
            }
            if (launchIntent != null) {
                activity.startActivity(launchIntent)
            } else {
                // With no launch intent for the package, this acts as it does when no app is
                // recorded.
                activity.moveTaskToBack(true)
            }
        } else {
            activity.moveTaskToBack(true)
            if (DebugUtils.isDebug()) {
                Log.d("SuperRed", "App隐藏到后台")
            }
        }
    } else {
        val api = SuperRedSdk.api ?: return
        val newInfo = api.updateStage(info, SuperRedSdk.requestData) ?: return
        SuperRedSdk.saveSuperRedInfo(newInfo)
        primaryDialog.showSuperRedInfo(newInfo)
        // The flag and start time are cleared only after a successful update, because a null reply
        // returns earlier.
        SuperRedSdk.installedAppFlag.value = 0
        SuperRedSdk.experienceStartTime = 0L
    }
}
