package redsdk

import com.garvarel.red.bean.SuperRedInfo

/**
 * 超级红包数据接口，由app实现（SDK的 api）。
 * Each returns null (or false) when the request fails, and the SDK then leaves its state as it was.
 */
interface ISuperRedInfo {
    /**
     * 上报当前阶段完成（看完视频、体验完成），返回新的信息
     */
    suspend fun updateStage(info: SuperRedInfo, remark: String): SuperRedInfo?

    /**
     * 转为看视频任务，返回新的信息
     */
    suspend fun changeFlag(info: SuperRedInfo, remark: String): SuperRedInfo?

    /**
     * 领取奖励
     */
    suspend fun receiveReward(info: SuperRedInfo, remark: String): Boolean

    /**
     * 加载场景的超级红包信息
     */
    suspend fun loadSuperRedInfo(sceneType: String, remark: String): SuperRedInfo?
}
