/*
 * Base for every dialog. It inflates the subclass's ViewBinding by reflection, sizes and places
 * the window, can add a native ad slot under the content, and routes show and dismiss through
 * single callbacks. Construction resolves the host Activity and installs the dialog as its own
 * show and dismiss listener. onCreate builds the content view and then calls initView, initData
 * and initListener in that order. onShow hides chosen views for two seconds, loads the ad and
 * fires the registered show callback. Subclasses give the binding type as the generic argument and
 * implement the three init methods.
 */
package com.garvarel.basic.base

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.garvarel.basic.R
import com.garvarel.common.interfaces.AdSdkProvider
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 应用程序的基础Dialog，自身是 LifecycleOwner，所有弹窗需要继承自这个类。
 *
 * @param VB ViewBinding类型，关联布局文件的ViewBinding对象。
 * @param context 上下文，通常为宿主Activity
 * @param themeResId 弹窗主题
 * @param nativeAdPosId 信息流广告位，不为空时在弹窗内容下方展示信息流广告
 * @param cancelable 返回键是否可关闭弹窗
 * @param canceledOnTouchOutside 点击弹窗外部是否可关闭弹窗
 */
abstract class BaseAppDialog<VB : ViewBinding>(
    context: Context,
    @StyleRes themeResId: Int = R.style.CommonDialogStyle,
    private val nativeAdPosId: String? = null,
    cancelable: Boolean = true,
    canceledOnTouchOutside: Boolean = cancelable,
) : AppCompatDialog(context, themeResId), DialogInterface.OnShowListener, DialogInterface.OnDismissListener {

    /** 日志标签，通常为当前Dialog的类名 */
    val TAG: String = javaClass.simpleName

    /** 延迟初始化ViewBinding对象，用于加载关联的布局文件 */
    val binding: VB by lazy { inflateBinding(this, layoutInflater) }

    /** 宿主Activity */
    val activity: Activity = context.findActivity()

    /** 宿主的生命周期，宿主不是 LifecycleOwner 时为弹窗自身 */
    val owner: LifecycleOwner
        get() = activity as? LifecycleOwner ?: this

    /** 弹窗宽度占屏幕宽度的百分比 (0.0-1.0)，小于等于0时自适应内容宽度 */
    open val dialogWidthPercent: Float = 0.8f

    /** 弹窗在窗口中的位置 */
    open val dialogGravity: Int = Gravity.CENTER

    /** 弹窗显示后延迟出现的视图（例如关闭按钮） */
    open val delayVisibleViewList: List<View>
        get() = emptyList()

    /** 点击内容容器（布局根视图）的回调 */
    open val onClickContentContainer: (view: View) -> Unit = {}

    /** 通过 [registerDialogCallback] 注册的显示回调 */
    private var onShowCallback: () -> Unit = {}

    /** 通过 [registerDialogCallback] 注册的关闭回调 */
    private var onDismissCallback: () -> Unit = {}

    /** 信息流广告的容器，仅在设置了广告位时创建 */
    private var nativeAdContainer: ViewGroup? = null

    /**
     * Because the dialog is its own listener, an outside call to setOnShowListener or
     * setOnDismissListener replaces it and turns off onShow/onDismiss; use registerDialogCallback
     * instead.
     */
    init {
        setCancelable(cancelable)
        setCanceledOnTouchOutside(canceledOnTouchOutside)
        setOnShowListener(this)
        setOnDismissListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ad container exists only when a non-empty ad position was given; onShow relies on
        // this to decide whether to load an ad.
        if (nativeAdPosId.isNullOrEmpty()) {
            setContentView(binding.root)
        } else {
            // 内容下方追加信息流广告的容器
            val adContainer = FrameLayout(context)
            nativeAdContainer = adContainer
            setContentView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(binding.root)
                addView(adContainer, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            })
        }
        window?.apply {
            // On a 1080px-wide screen with the default 0.8, the window is 864px wide. A value of 0
            // or less falls back to wrap-content, and the height always wraps content.
            val width = if (dialogWidthPercent > 0f) {
                (context.resources.displayMetrics.widthPixels * dialogWidthPercent).toInt()
            } else {
                ViewGroup.LayoutParams.WRAP_CONTENT
            }
            setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(dialogGravity)
        }
        // Set before the init methods run, so a subclass can still replace this listener in
        // initListener.
        binding.root.setOnClickListener { onClickContentContainer(it) }
        // Runs after the content view and the window are set up, so the init methods can rely on
        // both.
        initView()
        initData()
        initListener()
    }

    /**
     * 初始化视图
     */
    abstract fun initView()

    /**
     * 初始化数据
     */
    abstract fun initData()

    /**
     * 初始化事件监听
     */
    abstract fun initListener()

    /**
     * 弹窗显示时回调：延迟显示指定视图，加载信息流广告，并通知注册的显示回调
     */
    override fun onShow(dialog: DialogInterface) {
        // 只处理当前可见的视图，被隐藏（GONE）的视图保持隐藏
        val delayViews = delayVisibleViewList.filter { it.visibility == View.VISIBLE }
        // The views are made INVISIBLE rather than GONE, so the layout keeps their space while
        // they are hidden.
        if (delayViews.isNotEmpty()) {
            delayViews.forEach { it.visibility = View.INVISIBLE }
            // The delay runs in the dialog's own lifecycleScope, not the host's.
            lifecycleScope.launch {
                delay(DELAY_VISIBLE_MILLIS)
                delayViews.forEach { it.visibility = View.VISIBLE }
            }
        }
        val adContainer = nativeAdContainer
        val adPosId = nativeAdPosId
        // Both checks are needed: the container is non-null only after onCreate ran with a
        // non-empty position ID.
        if (adContainer != null && adPosId != null) {
            // Passes the host's lifecycle, or the dialog itself when the host is not a
            // LifecycleOwner.
            AdSdkProvider.getInstance().showNativeAd(owner, activity, adContainer, adPosId)
        }
        onShowCallback()
    }

    /**
     * 弹窗关闭时回调，通知注册的关闭回调
     */
    override fun onDismiss(dialog: DialogInterface) {
        onDismissCallback()
    }

    /**
     * 注册弹窗显示与关闭的回调
     *
     * @return 当前弹窗，便于链式调用 show()
     */
    fun registerDialogCallback(onShow: () -> Unit = {}, onDismiss: () -> Unit = {}): BaseAppDialog<VB> {
        // Each call replaces the previous callbacks; an omitted one is reset to a no-op.
        onShowCallback = onShow
        onDismissCallback = onDismiss
        return this
    }

    /**
     * 同时设置返回键与点击外部是否可关闭弹窗
     */
    fun setDialogCancelable(cancelable: Boolean) {
        setCancelable(cancelable)
        setCanceledOnTouchOutside(cancelable)
    }

    /**
     * 获取字符串资源
     */
    fun getString(@StringRes resId: Int, vararg formatArgs: Any?): String {
        // With no format arguments the plain lookup is used, so a string containing a literal % is
        // returned unformatted.
        return if (formatArgs.isEmpty()) context.getString(resId) else context.getString(resId, *formatArgs)
    }

    private companion object {
        /** 延迟显示视图的等待时长 */
        const val DELAY_VISIBLE_MILLIS = 2000L

        /**
         * 从 Context 中找到宿主 Activity
         */
        fun Context.findActivity(): Activity {
            // Walks the ContextWrapper chain through baseContext. A ContextThemeWrapper around an
            // Activity yields the Activity on the second step. A chain that ends without an
            // Activity, such as the application context, throws.
            var current: Context = this
            while (current is ContextWrapper) {
                if (current is Activity) return current
                current = current.baseContext
            }
            throw IllegalArgumentException("弹窗需要 Activity 作为上下文")
        }
    }
}
