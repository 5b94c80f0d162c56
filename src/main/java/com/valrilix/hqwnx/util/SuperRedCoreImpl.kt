/*
 * Sets up the red packet SDK with an info provider, this module's dialog creator and a video ad
 * delegate, then opens its dialogs and passes reward results back to the caller. initSuperRedCore
 * must run before showSuperRedDialog. showSuperRedDialog stores the remark, ad key, extras and
 * completion callback on the instance before SuperRedSdk shows the dialog. The inner
 * SuperRedInfoImpl does the HTTP work: each state change sends a request and then reloads the
 * info, and a received reward updates the cache and runs the stored callback. VideoAdDelegate
 * reads remark and adKey from this instance, so it always sees the values from the latest show
 * call.
 */
package com.valrilix.hqwnx.util

import android.app.Application
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.garvarel.basic.constant.isVerifySuperRedOn
import com.garvarel.basic.util.DataStoreUtil
import com.garvarel.common.bean.CommonRewardVo
import com.garvarel.common.bean.updateCache
import com.garvarel.common.constant.SuperRedSceneEnum
import com.garvarel.common.constant.toSuperRedScene
import com.garvarel.common.http.core.HttpManager
import com.garvarel.common.http.request.createHttpRequest
import com.garvarel.common.http.request.load
import com.garvarel.common.interfaces.ISuperRedCore
import com.garvarel.red.bean.SuperRedInfo
import com.garvarel.red.core.SuperRedSdk
import com.valrilix.hqwnx.http.HttpApiSuperRed
import com.misano.lib.httpktx.request.HttpRequest
import converter.SuperRedConverter
import appinfo.AppInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import redconfig.SuperRedConfig
import redsdk.ISuperRedInfo
import redsdk.IVideoAdDelegate

class SuperRedCoreImpl : ISuperRedCore {


    private var extras: Bundle? = null

    internal var remark: String? = null

    /**
     * Reading this before the first showSuperRedDialog, for example from VideoAdDelegate, throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var adKey: String
    override fun initSuperRedCore(app: Application) {
        val builder = SuperRedConfig.Builder()

        builder.isDebug = AppInfo.get().isDebug
        builder.connectTimeout = 20
        builder.readTimeout = 30
        // info and primaryDialogCreator are lazy, so reading them here creates the single
        // instances that the SDK keeps for its lifetime.
        builder.infoProvider = info
        builder.dialogCreator = primaryDialogCreator
        builder.videoAdDelegate = createVideoAdDelegate()
        SuperRedSdk.initSdk(app, builder.build())


    }

    /**
     * Defaults to a no-op, so a reward that arrives before any show call runs nothing. Each show
     * call replaces it.
     */
    private var completeCallback: (CommonRewardVo) -> Unit = {}
    override fun showSuperRedDialog(
        activity: FragmentActivity,
        sceneType: SuperRedSceneEnum,
        remark: String?,
        adKey: String,
        extra: Bundle,
        completeCallback: (CommonRewardVo) -> Unit,
    ) {
        // These are set before showDialog because the info provider and VideoAdDelegate read them
        // while the dialog runs. A second show call overwrites them for any dialog that is still
        // open.
        this.remark = remark
        this.adKey = adKey
        this.extras = extra
        this.completeCallback = completeCallback
        SuperRedSdk.showDialog(activity, sceneType.scene, remark)
    }

    private val infoDelegate by lazy {
        SuperRedInfoImpl()
    }
    private val info: ISuperRedInfo get() = infoDelegate


    inner class SuperRedInfoImpl : ISuperRedInfo {
        private val api: HttpApiSuperRed by lazy {
            HttpManager.createApi(HttpApiSuperRed::class.java)
        }

        /**
         * Each operation has its own HttpRequest, created through the createHttpRequest delegate.
         */
        private val loadRequest: HttpRequest by createHttpRequest()
        private val updateStageRequest: HttpRequest by createHttpRequest()
        private val changeFlagRequest: HttpRequest by createHttpRequest()
        private val receiveRewardRequest: HttpRequest by createHttpRequest()
        override suspend fun updateStage(info: SuperRedInfo, remark: String): SuperRedInfo? {
            // If the report yields null, the method returns null without reloading. Otherwise it
            // fetches fresh info so the SDK sees the server's updated stage.
            updateStageRequest.load(block = {
                api.report(toSuperRedScene(info.sceneType).code, remark)
            }).getOrNull() ?: return null

            return loadSuperRedInfo(info.sceneType, remark)

        }

        override suspend fun changeFlag(info: SuperRedInfo, remark: String): SuperRedInfo? {
            // Sends behaviour type 5 with the info id. On success it saves the remark for the
            // scene, falling back to the scene type when showSuperRedDialog got no remark.
            changeFlagRequest.load(
                block = {
                    api.userBehavior(5, info.id.toString())
                }, onSuccess = {
                    DataStoreUtil.saveRemark(
                        info.sceneType, this@SuperRedCoreImpl.remark ?: info.sceneType
                    )
                }).getOrNull() ?: return null

            return loadSuperRedInfo(info.sceneType, remark)

        }

        override suspend fun receiveReward(info: SuperRedInfo, remark: String): Boolean {
            val response = receiveRewardRequest.load(
                block = {
                    api.receive(toSuperRedScene(info.sceneType).code, remark)
                }, onSuccess = {
                    it?.apply {
                        updateCache()
                        // The cache update runs on the request's context first, and only the
                        // caller's callback is switched to the main dispatcher.
                        withContext(Dispatchers.Main) {
                            completeCallback(this@apply)
                        }
                    }
                }).getOrNull()
            // Returns true only when the response carries non-null data.
            return response?.data != null
        }

        override suspend fun loadSuperRedInfo(sceneType: String, remark: String): SuperRedInfo? {
            val data = loadRequest.load(
                block = {
                    api.loadRedInfo(toSuperRedScene(sceneType).code, remark)
                }).getOrNull()?.data ?: return null

            // Maps the raw data into the SDK's SuperRedInfo, together with the verification switch
            // read from isVerifySuperRedOn.
            return SuperRedConverter.convert(data, sceneType, isVerifySuperRedOn())
        }

    }

    private val primaryDialogCreator by lazy {
        PrimaryDialogCreator()
    }

    private fun createVideoAdDelegate(): IVideoAdDelegate {
        // Passes this instance, so the delegate reads remark and adKey when the ad plays rather
        // than at init time.
        return VideoAdDelegate(this)
    }
}
