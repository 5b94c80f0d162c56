/*
 * Advances the stage through the API, then stores the new info and shows it on the video task
 * dialog. It then clears the installed-app flag and the start time, and returns early if either
 * step gives null.
 */
package com.garvarel.red.core

import com.garvarel.red.bean.SuperRedInfo
import com.garvarel.red.interfaces.ISuperRedVideoTaskDialog

internal suspend fun onApplicationShownAction(
    info: SuperRedInfo,
    dialog: ISuperRedVideoTaskDialog
) {
    val api = SuperRedSdk.api ?: return
    val newInfo = api.updateStage(info, SuperRedSdk.requestData) ?: return
    SuperRedSdk.saveSuperRedInfo(newInfo)
    dialog.showSuperRedInfo(newInfo)
    SuperRedSdk.installedAppFlag.value = 0
    SuperRedSdk.experienceStartTime = 0L
}
