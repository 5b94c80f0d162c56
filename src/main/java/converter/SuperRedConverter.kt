/*
 * Turns a server super red packet record into the SDK's SuperRedInfo: integer flags become
 * booleans by comparing with 1, the stage code goes through SuperRedStage.ofCode, and the fen
 * amount becomes a yuan string with two decimals.
 */
package converter

import com.garvarel.red.bean.SuperRedInfo
import com.garvarel.red.bean.SuperRedVo
import com.garvarel.red.constant.SuperRedStage

/**
 * 服务端的超级红包数据转为SDK的 [SuperRedInfo]
 */
object SuperRedConverter {

    /**
     * 验证超级红包时的体验秒数上限，便于测试走完整个流程
     */
    private const val VERIFY_EXPERIENCE_SECONDS = 5

    /**
     * @param isVerify 测试页"验证超级红包"开关：开启时体验时间缩短为 [VERIFY_EXPERIENCE_SECONDS]
     */
    fun convert(data: SuperRedVo, sceneType: String, isVerify: Boolean): SuperRedInfo {
        // For example, amount 1234 gives "12.34". With isVerify on, experienceSeconds 30 becomes
        // 5, while 3 stays 3.
        return SuperRedInfo(
            id = data.id,
            sceneType = sceneType,
            stage = SuperRedStage.ofCode(data.stage),
            isVideoTask = data.videoFlag == 1,
            allowConvertVideo = data.allowConvertVideo == 1,
            remainVideoNum = data.remainVideoNum,
            experienceSeconds = if (isVerify) data.experienceSeconds.coerceAtMost(VERIFY_EXPERIENCE_SECONDS) else data.experienceSeconds,
            // 分转为元
            amount = "%.2f".format(data.amount / 100f)
        )
    }
}
