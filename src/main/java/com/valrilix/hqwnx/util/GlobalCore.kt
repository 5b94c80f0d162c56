/*
 * Wraps the app's calls to IHttpApi: reporting time in the foreground, fetching global
 * configuration, uploading files, reporting user behavior and claiming video rewards. Each call
 * goes through a request object's load, with the API call in block and optional follow-up work in
 * onSuccess. The report methods launch on appScope without waiting for a result, while the others
 * suspend and return data to the caller. The API and the per-operation request objects are created
 * lazily once and then reused by every call.
 */
package com.valrilix.hqwnx.util

import appconfig.GlobalConfigManager
import app.AppContext
import com.garvarel.basic.constant.appScope
import com.garvarel.basic.util.serverTimeMillis
import com.garvarel.common.bean.CommonRewardVo
import com.garvarel.common.bean.updateCache
import com.garvarel.common.constant.AppConstant
import com.garvarel.common.constant.VideoAdTypeEnum
import com.garvarel.common.database.getAppDatabase
import com.garvarel.common.http.api.IHttpApi
import com.garvarel.common.http.core.HttpManager
import com.garvarel.common.http.request.lazyHttpRequest
import com.garvarel.common.http.request.load
import com.misano.lib.httpktx.request.createHttpRequest
import com.misano.lib.httpktx.request.createUploader
import com.misano.lib.httpktx.util.HttpServerTimeUtil
import kotlinx.coroutines.launch
import java.io.File

object GlobalCore {


    private val api: IHttpApi by lazy { HttpManager.createApi(IHttpApi::class.java) }

    private val foregroundRequest by lazyHttpRequest()

    private val globalInfoRequest by lazyHttpRequest()

    private val uploadRequest by lazyHttpRequest()

    private val watchVideoRequest by lazy { createHttpRequest(3) }

    fun reportForegroundDuration() {
        // A zero start time means no foreground start was recorded, so nothing is reported.
        if (AppConstant.foregroundStartTime() == 0L) return
        // Elapsed milliseconds are measured on the server clock and sent as whole seconds, so
        // 90500 ms is sent as 90.
        val foreground = HttpServerTimeUtil.serverTimeMillis() - AppConstant.foregroundStartTime()
        appScope.launch {
            foregroundRequest.load(
                block = {
                    api.exitApp((foreground / 1000).toInt())
                }
            )
        }
    }

    suspend fun loadGlobalInfo() {
        globalInfoRequest.load(
            block = {
                api.loadGlobalInfo()
            },
            onSuccess = {
                it ?: return@load
                val globalConfigDao = getAppDatabase(AppContext.get()).getGlobalConfigDao()
                globalConfigDao.save(it.globalConfigDtoList)
                GlobalConfigManager.get().update(it.globalConfigDtoList)
            }
        )
    }

    suspend fun uploadFile(fileBusinessType: String, compressType: String, files: List<File>): String {
        // Returns an empty string for an empty list or a failed upload, and otherwise the data of
        // the upload result.
        if (files.isEmpty()) return ""
        return createUploader(3).upload(
            "image",
            files.map { it.path },
            fields = arrayOf("fileBusinessType" to fileBusinessType, "compressType" to compressType),
            action = { body ->
                uploadRequest.load(
                    block = {
                        api.uploadFile(body)
                    }
                ).getOrThrow()
            }
        ).getOrNull()?.data ?: ""
    }

    fun reportUserBehavior(opportunityType: Int, ad: String = "") {
        appScope.launch {
            // Each report builds its own request rather than sharing one.
            createHttpRequest().load(
                block = {
                    api.userBehavior(opportunityType, ad)
                }
            )
        }
    }

    /**
     * 观看完激励视频
     */
    suspend fun watchVideo(videoOpportunityType: VideoAdTypeEnum, ad: Number, extra: String?): CommonRewardVo? {
        // A null extra is sent as an empty string. On success the reward is written to its cache,
        // and a failed call returns null.
        return watchVideoRequest.load(
            block = {
                api.watchVideo(videoOpportunityType.type, ad.toString(), extra.orEmpty())
            },
            onSuccess = {
                it?.let { reward ->
                    reward.updateCache()
                }
            }
        ).getOrNull()?.data
    }
}
