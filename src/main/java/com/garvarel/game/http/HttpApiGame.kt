package com.garvarel.game.http

import com.garvarel.common.bean.AppHttpResponse
import com.garvarel.game.bean.CatDetailVo
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 猫咪游戏接口
 */
interface HttpApiGame {

    /**
     * 猫咪详情
     */
    @POST("game/cat-detail")
    suspend fun loadCatDetail(): AppHttpResponse<CatDetailVo>

    /**
     * 切换猫咪模式
     * @param catMode 目标模式 [CatDetailVo.catMode]
     * @return 切换后的猫咪详情
     */
    @FormUrlEncoded
    @POST("game/toggle-cat-mode")
    suspend fun toggleCatMode(@Field("catMode") catMode: Int): AppHttpResponse<CatDetailVo>
}
