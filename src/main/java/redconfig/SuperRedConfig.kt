/*
 * Immutable SDK settings built through a mutable Builder. The debug flag and timeouts default to
 * false, 20 s and 30 s, while the info provider, dialog creator and video ad delegate are
 * lateinit.
 */
package redconfig

import redsdk.IPrimaryDialogCreator
import redsdk.ISuperRedInfo
import redsdk.IVideoAdDelegate

/**
 * 超级红包SDK配置，由 [Builder] 创建
 */
class SuperRedConfig private constructor(
    val isDebug: Boolean,
    val connectTimeout: Int,
    val readTimeout: Int,
    val infoProvider: ISuperRedInfo,
    val dialogCreator: IPrimaryDialogCreator,
    val videoAdDelegate: IVideoAdDelegate
) {
    class Builder {
        var isDebug: Boolean = false

        // 秒
        var connectTimeout: Int = 20

        // 秒
        var readTimeout: Int = 30

        /**
         * Reading an unset lateinit property throws UninitializedPropertyAccessException, so build
         * fails at that point.
         */
        lateinit var infoProvider: ISuperRedInfo

        lateinit var dialogCreator: IPrimaryDialogCreator

        lateinit var videoAdDelegate: IVideoAdDelegate

        /**
         * The three providers must be set before this is called.
         */
        fun build(): SuperRedConfig = SuperRedConfig(
            isDebug,
            connectTimeout,
            readTimeout,
            infoProvider,
            dialogCreator,
            videoAdDelegate
        )
    }
}
