/*
 * Lazily created singleton that holds one volatile loaded flag, so a write on one thread is seen
 * by reads on others.
 */
package videoad

/**
 * 激励视频的预加载状态：预加载回调到达时为已加载，播放一次后不再有已加载的视频
 */
class VideoAdManager private constructor() {

    @Volatile
    private var adLoaded = false

    fun isAdLoaded(): Boolean = adLoaded

    fun setAdLoaded(loaded: Boolean) {
        adLoaded = loaded
    }

    companion object {
        val instance: VideoAdManager by lazy { VideoAdManager() }
    }
}
