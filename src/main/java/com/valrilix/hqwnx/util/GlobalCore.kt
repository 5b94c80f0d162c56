package com.valrilix.hqwnx.util

import appconfig.GlobalConfigManager
import appcontext.AppContext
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
        // A start time of 0 means no foreground start was recorded, so nothing is reported.
        if (AppConstant.foregroundStartTime() == 0L) return
        // Duration uses server time and is sent in whole seconds, truncated: 90500 ms is sent as
        // 90.
        val foreground = HttpServerTimeUtil.serverTimeMillis() - AppConstant.foregroundStartTime()
        appScope.launch {
            foregroundRequest.load(
                request = {
                    api.exitApp((foreground / 1000).toInt())
                }
            )
        }
    }

    suspend fun loadGlobalInfo() {
        // A null body saves nothing. The list goes to the database before the in-memory config
        // manager.
        globalInfoRequest.load(
            request = {
                api.loadGlobalInfo()
            },
            onSuccess = {
                it ?: return@load
                val globalConfigDao = getAppDatabase(AppContext.get().getContext()).getGlobalConfigDao()
                globalConfigDao.save(it.globalConfigDtoList)
                GlobalConfigManager.get().update(it.globalConfigDtoList)
            }
        )
    }

    suspend fun uploadFile(fileBusinessType: String, compressType: String, files: List<File>): String {
        // An empty list returns an empty string without any request.
        if (files.isEmpty()) return ""
        // A failed upload request is rethrown with getOrThrow so the uploader sees the failure;
        // getOrNull then turns any failure or null data into an empty string.
        return createUploader(3).upload(
            "image",
            files,
            params = arrayOf("fileBusinessType" to fileBusinessType, "compressType" to compressType),
            request = { body ->
                uploadRequest.load(
                    request = {
                        api.uploadFile(body)
                    }
                ).getOrThrow()
            }
        ).getOrNull()?.data ?: ""
    }

    fun reportUserBehavior(behavior: Int, remark: String = "") {
        appScope.launch {
            createHttpRequest().load(
                request = {
                    api.userBehavior(behavior, remark)
                }
            )
        }
    }

    /**
     * 观看完激励视频
     */
    suspend fun watchVideo(moduleKey: VideoAdTypeEnum, ecpm: Number, remark: String): CommonRewardVo? {
        // The reward is cached only when present; a failed request returns null.
        return watchVideoRequest.load(
            request = {
                api.watchVideo(moduleKey.type, ecpm.toString(), remark)
            },
            onSuccess = {
                it?.let { reward ->
                    updateCache(reward)
                }
            }
        ).getOrNull()?.data
    }
}
