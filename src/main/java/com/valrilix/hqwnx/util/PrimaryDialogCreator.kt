package com.valrilix.hqwnx.util

import androidx.activity.ComponentActivity
import com.garvarel.common.constant.SuperRedSceneEnum
import com.garvarel.common.constant.toSuperRedScene
import com.garvarel.red.bean.SuperRedInfo
import com.garvarel.red.interfaces.ISuperRedExitConfirmDialog
import com.garvarel.red.interfaces.ISuperRedPrimaryDialog
import com.garvarel.red.interfaces.ISuperRedVideoTaskDialog
import com.garvarel.withdraw.dialog.WithdrawSuperRedDownloadDialog
import com.garvarel.withdraw.dialog.WithdrawSuperRedVideoAdDialog
import com.valrilix.hqwnx.dialog.PovertySuperRedDialog
import com.valrilix.hqwnx.dialog.SuperRedExitConfirmDialog
import redsdk.IPrimaryDialogCreator

class PrimaryDialogCreator : IPrimaryDialogCreator {
    override fun createPrimaryDialog(
        activity: ComponentActivity,
        sceneType: String
    ): ISuperRedPrimaryDialog {
        // Adding a scene to the enum needs a branch both here and in createVideoTaskDialog, or
        // showing that scene throws NotImplementedError.
        return when (toSuperRedScene(sceneType)) {
            SuperRedSceneEnum.WITHDRAW -> WithdrawSuperRedDownloadDialog(activity)
            SuperRedSceneEnum.POVERTY -> PovertySuperRedDialog(activity)
            else -> TODO("超级红包情景为${sceneType}的超级红包【下载】弹窗未实现")
        }
    }

    /**
     * Returns a new dialog on every call and ignores the scene, so all scenes share the same exit
     * confirmation.
     */
    override fun createExitConfirmDialog(activity: ComponentActivity): ISuperRedExitConfirmDialog {
        return SuperRedExitConfirmDialog(activity)
    }

    override fun createVideoTaskDialog(
        activity: ComponentActivity,
        sceneType: String
    ): ISuperRedVideoTaskDialog {
        // The scene string is parsed again here, so a scene that falls through in
        // createPrimaryDialog also falls through here.
        return when (toSuperRedScene(sceneType)) {
            SuperRedSceneEnum.WITHDRAW -> WithdrawSuperRedVideoAdDialog(activity)
            // The poverty dialog shows the video task too (its remaining videos).
            SuperRedSceneEnum.POVERTY -> PovertySuperRedDialog(activity)
            else -> TODO("超级红包情景为${sceneType}的超级红包【视频】弹窗未实现")
        }
    }

    /**
     * errorCode and errorMsg are ignored, so the result depends only on info.allowConvertVideo,
     * whatever error is passed.
     */
    override fun isAllowConvertVideo(
        info: SuperRedInfo,
        errorCode: String,
        errorMsg: String,
    ): Boolean {
        return info.allowConvertVideo
    }

}
