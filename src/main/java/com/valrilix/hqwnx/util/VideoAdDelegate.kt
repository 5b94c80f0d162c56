/*
 * Plays the reward video ads that the red packet SDK asks for, using the ad key and remark stored
 * on the owning SuperRedCoreImpl. Both methods first save the remark for the scene, then call
 * AdSdkProvider and report the outcome back to the SDK through its suspend callbacks. Because
 * adKey is lateinit on the owner, these methods need showSuperRedDialog to have run first.
 */
package com.valrilix.hqwnx.util

import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.garvarel.basic.util.DataStoreUtil
import com.garvarel.common.constant.VideoAdTypeEnum
import com.garvarel.common.interfaces.AdSdkProvider
import com.garvarel.red.bean.SuperRedInfo
import com.misano.library.utils.LogUtils as LogUtil
import appinfo.AppInfo
import kotlinx.coroutines.launch
import redsdk.IVideoAdDelegate

internal class VideoAdDelegate(val owner: SuperRedCoreImpl) : IVideoAdDelegate {

    override suspend fun showVideoAd(
        activity: ComponentActivity,
        info: SuperRedInfo,
        callback: suspend () -> Unit
    ) {
        // Saved before the ad starts. With no remark, the scene type itself is stored.
        DataStoreUtil.saveRemark(info.sceneType, owner.remark ?: info.sceneType)
        // If watchVideoAd returns null, the method returns early, so callback runs only when the
        // ad call returns a value.
        AdSdkProvider.getInstance().watchVideoAd(
            activity,
            VideoAdTypeEnum.SUPER_RED_WATCH_VIDEO,
            owner.adKey,
            info.id.toString()
        ) ?: return
        callback()
    }

    override suspend fun showDownloadVideoAd(
        activity: ComponentActivity,
        info: SuperRedInfo,
        failCallback: suspend (code: String, msg: String) -> Unit,
        clickCallback: suspend () -> Unit,
        onWatched: suspend () -> Unit
    ) {
        DataStoreUtil.saveRemark(info.sceneType, owner.remark ?: info.sceneType)
        val watched = AdSdkProvider.getInstance().watchSuperRedVideoAd(
            activity,
            VideoAdTypeEnum.SUPER_RED_DOWNLOAD_VIDEO_COMPLETE,
            owner.adKey,
            info.id.toString(),
            onResult = { code, msg ->
                activity.lifecycleScope.launch {
                    // The ad callbacks are not suspend functions, so the SDK's suspend callbacks
                    // are launched in the activity's lifecycleScope and are cancelled if the
                    // activity is destroyed.
                    failCallback(code, msg)
                }
            },
            onFinish = {
                activity.lifecycleScope.launch {
                    clickCallback()
                }
            }
        )
        if (AppInfo.get().isDebug) {
            LogUtil.d("SuperRedCoreImpl", "是否有观看视频:$watched")
        }
        // onWatched runs inline once watchSuperRedVideoAd returns true. The fail and click
        // callbacks run in separate coroutines, so their order relative to onWatched is not fixed.
        if (watched) {
            onWatched()
        }
    }
}
