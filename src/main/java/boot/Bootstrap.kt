/*
 * Wires the application at startup. It registers the implementation behind each module interface,
 * starts routing, initializes the ad SDK and the super-red core, and hooks foreground/background
 * tracking. All of this happens in one initialize call, which takes the Application and runs every
 * step in sequence.
 */
package boot

import android.app.Application
import com.didi.drouter.api.DRouter
import com.garvarel.common.impl.ConsumeMoneyImpl
import com.garvarel.common.interfaces.AdSdkProvider
import com.garvarel.common.interfaces.RewardCheckServiceHolder
import com.garvarel.common.interfaces.SuperRedCoreHolder
import com.garvarel.common.interfaces.UserInfoManager
import com.garvarel.common.interfaces.VideoAdServiceHolder
import com.garvarel.common.interfaces.WxAuthConfirmImpl
import com.misano.library.utils.AppLifecycleTracker
import com.valrilix.hqwnx.impl.AppKitImpl
import com.valrilix.hqwnx.impl.UserInfoCore
import com.valrilix.hqwnx.util.AdSdkUtil
import com.valrilix.hqwnx.util.GlobalCore
import com.valrilix.hqwnx.util.SuperRedCoreImpl
import kit.AppKit

/**
 * 应用启动时的初始化：应用配置、路由、各模块接口的实现、广告、超级红包、前后台监听。
 * The HTTP layer (RetrofitSdk with PostParamTransformInterceptor) starts on the first API that
 * HttpManager creates, with the base URL AppKitImpl gives unless app.server.url is set.
 */
object Bootstrap {

    fun initialize(app: Application) {
        // AppKit is registered first, before routing and before the other module implementations.
        AppKit.register(AppKitImpl())
        // 路由（AppRouter 通过 DRouter 打开页面）
        DRouter.init(app)

        UserInfoManager.register(UserInfoCore())
        AdSdkProvider.register(AdSdkUtil())
        VideoAdServiceHolder.register(ConsumeMoneyImpl())
        RewardCheckServiceHolder.register(WxAuthConfirmImpl())
        SuperRedCoreHolder.register(SuperRedCoreImpl())

        // The ad SDK and the super-red core are initialized only after every implementation above
        // has been registered.
        AdSdkProvider.getInstance().initAdxUnion(app)
        SuperRedCoreHolder.getInstance().initSuperRedCore(app)

        AppLifecycleTracker.getInstance().init(app)
        // 应用进入后台时上报本次在前台的时长
        AppLifecycleTracker.getInstance().addOnAppStateChangeListener(object : AppLifecycleTracker.OnAppStateChangeListener {
            // Each move to the background reports how long the app stayed in the foreground. The
            // return to the foreground needs no action, so hiddenMillis goes unused.
            override fun onApplicationHidden() {
                GlobalCore.reportForegroundDuration()
            }

            override fun onApplicationShown(hiddenMillis: Long) {
            }
        })
    }
}
