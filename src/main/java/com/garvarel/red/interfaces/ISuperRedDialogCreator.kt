/*
 * Factory the SDK calls for each dialog it shows. The SDK then binds its own click handling to the
 * views these dialogs return, and asks isAllowConvertVideo after a download ad fails.
 */
package com.garvarel.red.interfaces

import androidx.activity.ComponentActivity
import com.garvarel.red.bean.SuperRedInfo

/**
 * 超级红包弹窗的创建者，由app按场景提供
 */
interface ISuperRedDialogCreator {
    fun createPrimaryDialog(activity: ComponentActivity, sceneType: String): ISuperRedPrimaryDialog

    fun createExitConfirmDialog(activity: ComponentActivity): ISuperRedExitConfirmDialog

    fun createVideoTaskDialog(activity: ComponentActivity, sceneType: String): ISuperRedVideoTaskDialog

    /**
     * 下载类广告失败时，是否可以改看视频
     */
    fun isAllowConvertVideo(info: SuperRedInfo, errorCode: String, errorMsg: String): Boolean
}
