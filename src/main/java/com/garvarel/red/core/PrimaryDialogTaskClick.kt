/*
 * Handles the primary dialog's task button. It closes the dialog when the stage is complete or
 * later, or when video conversion is not allowed, and otherwise opens the video task dialog.
 */
package com.garvarel.red.core

import android.view.View

import androidx.fragment.app.FragmentActivity

import com.garvarel.red.constant.SuperRedStage
import com.garvarel.red.interfaces.ISuperRedDialogCreator
import com.garvarel.red.interfaces.ISuperRedPrimaryDialog

internal class PrimaryDialogTaskClick(
    val primaryDialog: ISuperRedPrimaryDialog, val activity: FragmentActivity,
    val dialogCreator: ISuperRedDialogCreator
) : (View) -> Unit {
    override fun invoke(v: View) {
        val info = SuperRedSdk.currentInfo ?: return
        // Because the stage is compared with >=, any value past COMPLETE also closes the dialog.
        if (info.stage >= SuperRedStage.COMPLETE) {
            SuperRedSdk.closeDialog(primaryDialog)
            return
        }
        if (!info.allowConvertVideo) {
            SuperRedSdk.closeDialog(primaryDialog)
            return
        }
        SuperRedSdk.showVideoTaskDialog(activity, primaryDialog, dialogCreator)
    }
}
