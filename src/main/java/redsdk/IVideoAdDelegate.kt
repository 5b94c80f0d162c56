package redsdk

import androidx.activity.ComponentActivity
import com.garvarel.red.bean.SuperRedInfo

/**
 * 超级红包的视频广告，由app实现
 */
interface IVideoAdDelegate {
    /**
     * 激励视频，看完后调用 [callback]
     */
    suspend fun showVideoAd(
        activity: ComponentActivity,
        info: SuperRedInfo,
        callback: suspend () -> Unit
    )

    /**
     * 下载类视频广告：失败时 [failCallback]，点击（去下载）时 [clickCallback]，看完后 [onWatched]
     */
    suspend fun showDownloadVideoAd(
        activity: ComponentActivity,
        info: SuperRedInfo,
        failCallback: suspend (code: String, msg: String) -> Unit,
        clickCallback: suspend () -> Unit,
        onWatched: suspend () -> Unit
    )
}
