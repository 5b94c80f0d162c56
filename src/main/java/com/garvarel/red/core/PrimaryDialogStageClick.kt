/*
 * Handles clicks on the primary dialog by reading the current info and routing on its stage. It
 * can show the video ad, start the experience, show the available state, or close the dialog once
 * the stage is complete.
 */
package com.garvarel.red.core

import android.util.Log
import android.view.View

import androidx.fragment.app.FragmentActivity

import com.garvarel.red.constant.SuperRedStage
import com.garvarel.red.interfaces.ISuperRedDialogCreator
import com.garvarel.red.interfaces.ISuperRedPrimaryDialog
import com.garvarel.red.utils.DebugUtils

internal class PrimaryDialogStageClick(
    val activity: FragmentActivity,
    val primaryDialog: ISuperRedPrimaryDialog,
    val dialogCreator: ISuperRedDialogCreator
) : (View) -> Unit {
    override fun invoke(v: View) {
        // Without current info, the click does nothing.
        val info = SuperRedSdk.currentInfo ?: return
        if (DebugUtils.isDebug()) {
            Log.d("SuperRed", "阶段：${info.stage}")
        }
        // Any stage not listed here falls to the empty branch, so the click then has no effect.
        when (info.stage) {
            SuperRedStage.VIDEO_AD -> {
                SuperRedSdk.showVideoAd(activity, primaryDialog, info)
            }

            SuperRedStage.EXPERIENCE -> {
                SuperRedSdk.startExperience(activity, primaryDialog, info)
            }

            SuperRedStage.AVAILABLE -> {
                SuperRedSdk.showAvailable(primaryDialog, info, dialogCreator)
            }

            SuperRedStage.COMPLETE -> {
                SuperRedSdk.closeDialog(primaryDialog)
            }

            else -> {
            }
        }
    }
}
