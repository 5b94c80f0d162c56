/*
 * A generic base activity that inflates its view binding lazily, does the shared setup in onCreate
 * and leaves initView, initListener and initData to subclasses. onCreate injects the Background
 * library before super.onCreate, may register on the event bus, sets the status bar and portrait
 * orientation, sets the content view, then calls parseIntent, initView, the back-button binding
 * and initListener in that order. initData runs once, on the first onResume. The back key and the
 * ivBack button both end in onBackPressedDown. One field holds the cross-day job, which is
 * replaced, cancelled on demand and cancelled in onDestroy. Every touch and key dispatch also
 * posts an event.
 */
package com.garvarel.basic.base

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import com.garvarel.basic.R
import com.garvarel.basic.event.ActivityDispatchKeyEvent
import com.garvarel.basic.event.ActivityDispatchTouchEvent
import com.garvarel.basic.util.StringUtil
import com.garvarel.basic.util.TimeUtil
import com.garvarel.basic.util.updateConfigWhenCrossDay
import com.noober.background.BackgroundLibrary
import com.misano.lib.flow.timerDownMillis
import com.misano.library.utils.LogUtils
import statusbar.StatusBarUtils
import config.DebugConfig
import toast.ToastUtil as ToastUtils
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 应用程序的基础Activity，所有其他Activity需要继承自这个类。
 *
 * @param T ViewBinding类型，关联布局文件的ViewBinding对象。
 */
abstract class BaseAppActivity<T : ViewBinding> : AppCompatActivity() {

    /** 日志标签，通常为当前Activity的类名 */
    val TAG: String = javaClass.simpleName

    /** 延迟初始化ViewBinding对象，用于加载关联的布局文件 */
    val binding: T by lazy { inflateBinding(this) }

    /** Activity的代理对象，便于在扩展函数中使用Activity的上下文 */
    val activity get() = this

    // 是否启用EventBus事件总线，默认为false，子类可以重写此属性来启用
    open fun isEventBusEnabled(): Boolean = false

    // 是否启用沉浸式状态栏，默认为 true
    open val isSupportImmersiveStatusBar: Boolean = true

    // 状态栏文字是否为深色，默认为 false
    open fun isStatusBarTextDark(): Boolean = false

    // 控制返回键是否生效，默认为 true
    open val isBackPressedEnabled: Boolean = true

    // 跨天数据刷新任务
    private var crossDayUpdateJob: Job? = null

    // 在onResume中设置的标记，控制数据请求是否需要执行（只会执行一次）
    var isDataInitialized = false

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {

        // region Background库初始化

        // 注入Background库
        BackgroundLibrary.inject(this)
        // Injection comes before super.onCreate, so it is already in place when the binding is
        // inflated further down.
        super.onCreate(savedInstanceState)
        if (DebugConfig.get().isDebug) LogUtils.info(TAG, "onCreate()")

        // endregion

        // region EventBus注册

        // 根据isEventBusEnabled标志初始化EventBus事件总线
        if (isEventBusEnabled()) {
            // isEventBusEnabled should return the same value for the whole life of the activity,
            // because onDestroy checks it again to decide whether to unregister.
            com.garvarel.basic.base.EventBus.getDefault().register(this)
        }

        // endregion

        // region 添加状态栏的相关显示以及屏幕设置

        // 判断是否需要沉浸式状态栏
        if (isSupportImmersiveStatusBar) {
            StatusBarUtils.setTransparent(this) // 设置透明状态栏
            StatusBarUtils.setTextDark(this, isStatusBarTextDark()) // 设置状态栏文字颜色
        }

        // Portrait is forced for every subclass, and the lint suppression on onCreate is there for
        // this assignment.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT // 设置屏幕方向为竖屏

        // endregion

        // region 布局的初始化和解析

        setContentView(binding.root)
        // The intent is parsed before initView, so subclasses can use its extras while building
        // their views.
        parseIntent(intent)
        // 初始化视图
        initView()
        // 初始化返回键监听
        initBackClickListener()
        // 初始化事件监听
        initListener()
        // 初始化返回键
        onBackPressedDispatcher.addCallback(activity) { onBackPressedDown() }

        // endregion
    }

    /**
     * 启动跨天更新任务，在倒计时到第二天开始时执行指定的任务。
     * 如果已经存在一个跨天更新任务，则会先取消该任务再启动新的任务。
     *
     * @param action 执行的任务，为一个挂起函数，因此可以执行异步操作。
     */
    fun startCrossDayUpdate(action: suspend () -> Unit) {
        // 取消已有的跨天更新任务，如果存在的话
        cancelCrossDayUpdate()
        // This is the wait until the next day begins, as computed by TimeUtil; the countdown below
        // runs for exactly this long.
        val delayMillis = TimeUtil.getMillisToNextDay()

        // In debug builds only, the remaining wait is shown as a toast and logged, using the three
        // parts that splitMillis returns in the long timer format.
        if (DebugConfig.get().isDebug) {
            val timeInfo = TimeUtil.splitMillis(delayMillis)
            val message =
                "updateConfigWhenCrossDay()>>>${StringUtil.format(R.string.common_timer_format_long, timeInfo.first, timeInfo.second, timeInfo.third)}后执行更新配置逻辑"
            ToastUtils.show(message)
            LogUtils.info(TAG, message)
        }

        // 启动跨天更新任务
        // The returned job is the collection itself, launched in lifecycleScope, so the wait also
        // stops when the lifecycle is destroyed. onDestroy cancels it explicitly as well.
        crossDayUpdateJob = updateConfigWhenCrossDay(timerDownMillis(delayMillis), action)
    }

    /**
     * 设置跨天更新任务，取消跨天更新时会一并取消这个任务
     */
    fun setCrossDayUpdateJob(job: Job?) {
        // Unlike startCrossDayUpdate, this does not cancel the job already held; only the new job
        // is tracked for later cancellation.
        crossDayUpdateJob = job
    }

    /**
     * 取消跨天更新任务
     */
    fun cancelCrossDayUpdate() {
        crossDayUpdateJob?.cancel()
        // Clearing the field makes a second call do nothing.
        crossDayUpdateJob = null
    }

    /**
     * 重写Activity的生命周期方法，在Activity销毁时打印日志并取消可能的跨天更新任务。
     */
    override fun onDestroy() {
        // Cancelling the job and unregistering both happen after super.onDestroy.
        super.onDestroy()
        if (DebugConfig.get().isDebug) LogUtils.debug(TAG, "onDestroy()")

        // 取消可能存在的跨天更新任务，防止资源泄露
        cancelCrossDayUpdate()

        // 根据isEventBusEnabled标志反注册EventBus事件总线
        if (isEventBusEnabled()) {
            com.garvarel.basic.base.EventBus.getDefault().unregister(this)
        }
    }

    /**
     * 处理传递的Intent，子类可重写此方法来获取Intent中携带的数据。
     *
     * @param intent 传递的Intent，可能包含额外的数据。
     */
    open fun parseIntent(intent: Intent) = Unit

    /**
     * 界面恢复到前台时执行，首次恢复时初始化数据
     */
    override fun onResume() {
        super.onResume()
        if (DebugConfig.get().isDebug) LogUtils.verbose(TAG, "onResume()")
        // region 首次进入页面，请求数据
        if (!isDataInitialized) {
            // The flag is set before initData, so initData runs once per instance. Setting this
            // public flag back to false makes the next onResume call initData again. A recreated
            // activity is a new instance, so initData runs again after recreation.
            isDataInitialized = true
            initData()
        }
        // endregion
    }

    /**
     * 打印Activity暂停（界面不可见）的信息。当Activity于后台运行时触发，通常用于处理暂停逻辑，
     * 如停止耗时的动画或者停止异步任务等。
     */
    override fun onPause() {
        super.onPause()
        if (DebugConfig.get().isDebug) LogUtils.warn(TAG, "onPause()")
    }

    /**
     * 初始化数据
     */
    abstract fun initData()

    /**
     * 初始化视图
     */
    abstract fun initView()

    /**
     * 初始化事件监听
     */
    abstract fun initListener()

    /**
     * 接收并处理从EventBus发送过来的消息。
     *
     * @param event 接收到的事件对象。
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    open fun onMessageEvent(event: BaseEvent<*>) {
    }

    /**
     * 处理Activity分发的触摸事件，不建议直接在这里进行事件的处理。
     *
     * @param ev 触摸事件。
     * @return 事件是否被消费。
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // 发送ActivityDispatchTouchEvent事件以供其他对象监听
        EventBus.post(ActivityDispatchTouchEvent())
        // An event is posted for every motion event, including each move, before normal dispatch;
        // the return value is unchanged from the superclass.
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 处理Activity分发的按键事件。通常，不直接在这里处理事件，而是发送事件以供其他对象监听。
     *
     * @param event 按键事件。
     * @return 事件是否被消费。
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Every key event, both down and up, posts an event before default dispatch, which also
        // covers the back key.
        EventBus.post(ActivityDispatchKeyEvent())
        return super.dispatchKeyEvent(event)
    }

    /**
     * 当用户点击物理返回键或屏幕返回键时触发此方法。
     * 子类可重写此方法，例如设置确认对话框以防止用户误操作；
     * 默认在 isBackPressedEnabled 为 true 时关闭当前页面。
     */
    open fun onBackPressedDown() {
        // When this is false, the back key and ivBack do nothing at all, because the callback
        // registered in onCreate still consumes the back press.
        if (isBackPressedEnabled) {
            finish() // 关闭当前页面
        }
    }
}
