/*
 * Handles clicks on the video task dialog by routing on the current info's stage, as the primary
 * handler does, but with no experience branch.
 */
package com.garvarel.red.core

import android.util.Log
import android.view.View

import androidx.fragment.app.FragmentActivity

import com.garvarel.red.constant.SuperRedStage
import com.garvarel.red.interfaces.ISuperRedDialogCreator
import com.garvarel.red.interfaces.ISuperRedVideoTaskDialog
import com.garvarel.red.utils.DebugUtils

internal class VideoTaskStageClick(
    private val activity: FragmentActivity,
    private val dialog: ISuperRedVideoTaskDialog,
    private val dialogCreator: ISuperRedDialogCreator
) : (View) -> Unit {
    override fun invoke(v: View) {
        // Returns without effect when no current info is set.
        val info = SuperRedSdk.currentInfo ?: return
        if (DebugUtils.isDebug()) {
            Log.d("SuperRed", "阶段：${info.stage}")
        }
        // EXPERIENCE and any other unlisted stage reach the empty branch, so clicks in those
        // stages do nothing.
        when (info.stage) {
            SuperRedStage.VIDEO_AD -> {
                SuperRedSdk.showVideoAd(activity, dialog, info)
            }

            SuperRedStage.AVAILABLE -> {
                SuperRedSdk.showAvailable(dialog, info, dialogCreator)
            }


            SuperRedStage.COMPLETE -> {
                SuperRedSdk.closeDialog(dialog)
            }

            else -> {
            }
        }
    }
}
