/*
 * Asks the API to change the flag on the given info and, on a non-null reply, stores the new info,
 * closes both dialogs and reopens the red dialog with it.
 */
package com.garvarel.red.core

import androidx.fragment.app.FragmentActivity

import com.garvarel.red.bean.SuperRedInfo
import com.garvarel.red.interfaces.ISuperRedDialogCreator
import com.garvarel.red.interfaces.ISuperRedExitConfirmDialog
import com.garvarel.red.interfaces.ISuperRedPrimaryDialog

internal suspend fun changeSuperRedFlagAction(
    info: SuperRedInfo,
    exitConfirmDialog: ISuperRedExitConfirmDialog,
    primaryDialog: ISuperRedPrimaryDialog,
    activity: FragmentActivity,
    dialogCreator: ISuperRedDialogCreator
) {
    // Returns without touching any dialog when no API is set or the call returns null.
    val api = SuperRedSdk.api ?: return
    val newInfo = api.changeFlag(info, SuperRedSdk.requestData) ?: return
    SuperRedSdk.saveSuperRedInfo(newInfo)
    exitConfirmDialog.dismissDialog()
    SuperRedSdk.closeDialog(primaryDialog)
    SuperRedSdk.showSuperRedDialog(activity, info.sceneType, newInfo, dialogCreator)
}
