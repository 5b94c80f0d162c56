/*
 * Declares the entry points for the super red reward flow: setup with the Application, then a
 * dialog for a scene whose reward arrives through onResult.
 */
package com.garvarel.common.interfaces

import android.app.Application
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.garvarel.common.bean.CommonRewardVo
import com.garvarel.common.constant.SuperRedSceneEnum

interface ISuperRedCore {
    fun initSuperRedCore(application: Application)
    fun showSuperRedDialog(
        activity: FragmentActivity,
        scene: SuperRedSceneEnum,
        extra: String? = null,
        placement: String = "superTemp",
        bundle: Bundle = Bundle(),
        onResult: (CommonRewardVo) -> Unit = {}
    )
}
