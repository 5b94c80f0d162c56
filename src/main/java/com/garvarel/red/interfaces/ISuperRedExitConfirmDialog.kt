/*
 * Confirmation the SDK shows when the user leaves a primary dialog. The SDK binds both view lists
 * after calling showDialog.
 */
package com.garvarel.red.interfaces

import android.view.View

/**
 * 超级红包：退出确认弹窗（放弃下载任务时，提供改看视频）
 */
interface ISuperRedExitConfirmDialog {
    fun showDialog()

    fun dismissDialog()

    /**
     * 确认退出，关闭主弹窗
     */
    fun getCloseViewList(): List<View>

    /**
     * 改看视频
     */
    fun getPrimaryOperationViewList(): List<View>
}
