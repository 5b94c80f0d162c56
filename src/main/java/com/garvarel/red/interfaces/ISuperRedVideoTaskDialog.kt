/*
 * Contract the SDK drives: it shows and dismisses the dialog, checks isDialogShowing to avoid
 * stacking dialogs, binds clicks on the returned views and pushes each new info through
 * showSuperRedInfo.
 */
package com.garvarel.red.interfaces

import android.view.View
import com.garvarel.red.bean.SuperRedInfo

/**
 * 超级红包：看视频任务弹窗
 */
interface ISuperRedVideoTaskDialog {
    fun isDialogShowing(): Boolean

    fun showDialog()

    fun dismissDialog()

    /**
     * 关闭按钮，点击由SDK处理
     */
    fun getCloseViewList(): List<View>

    /**
     * 主操作按钮，点击按当前阶段由SDK处理
     */
    fun getPrimaryOperationViewList(): List<View>

    /**
     * 按新的信息刷新界面
     */
    fun showSuperRedInfo(info: SuperRedInfo)
}
