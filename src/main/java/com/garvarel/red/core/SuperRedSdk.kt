/*
 * Singleton that runs the super red packet flow. initSdk stores the config, which supplies the
 * data provider, the dialog creator and the ad delegate. showDialog then loads a scene's info and
 * opens either the primary dialog or the video task dialog, whose stage clicks lead through
 * watching ads, trying an installed app and claiming the reward. Every new info passes through
 * saveSuperRedInfo, which updates currentInfo and the remaining-seconds flow. Experience time is
 * measured from experienceStartTime using elapsedRealtime: a ticker refreshes it each second, and
 * coming back to the app checks whether the time is used up.
 */
package com.garvarel.red.core

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.SystemClock
import android.util.Log
import android.util.SparseArray
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.garvarel.red.bean.InstalledAppInfo
import com.garvarel.red.bean.SuperRedInfo
import com.garvarel.red.constant.SuperRedStage
import com.garvarel.red.interfaces.ISuperRedDialogCreator
import com.garvarel.red.interfaces.ISuperRedPrimaryDialog
import com.garvarel.red.interfaces.ISuperRedVideoTaskDialog
import com.garvarel.red.utils.DebugUtils
import com.misano.library.utils.AppLifecycleTracker
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import redconfig.SuperRedConfig
import redsdk.ISuperRedInfo

/**
 * 超级红包SDK：按场景显示弹窗，按阶段处理看视频、体验app、领取
 */
object SuperRedSdk {

    /**
     * Null until initSdk. Methods that read the api, the dialog creator or the ad delegate from it
     * return without effect before then.
     */
    private var config: SuperRedConfig? = null

    /**
     * 数据接口，initSdk 之前为 null
     */
    internal val api: ISuperRedInfo?
        get() = config?.infoProvider

    /**
     * 当前弹窗的 remark，随每个请求带上
     */
    internal var requestData: String = ""

    /**
     * 最近一次保存的信息
     */
    var currentInfo: SuperRedInfo? = null
        /**
         * Written only by saveSuperRedInfo, which keeps it in step with the remaining-seconds
         * flow.
         */
        private set

    internal val _leftSecondsFlow: MutableStateFlow<Int> by lazy(LeftSecondsFlowInitializer)

    /**
     * 体验任务的剩余秒数
     */
    val leftSecondsFlow: StateFlow<Int> by lazy(LeftSecondsFlowInit)

    /**
     * 下载任务期间安装的app，按任务id保存
     */
    internal val installAppArray: SparseArray<List<InstalledAppInfo>> by lazy(InstallAppArrayInitializer)

    /**
     * 1：下载任务期间有app安装
     */
    internal val installedAppFlag = MutableStateFlow(0)

    /**
     * 体验开始的时间（elapsedRealtime），0 表示未开始
     */
    internal var experienceStartTime = 0L

    /**
     * This scope is not cancelled anywhere in this object, so reward claims and the ticker started
     * on it keep running after the activity that started them is gone.
     */
    private val scope = MainScope()

    /**
     * Kept so that a new ticker cancels the old one.
     */
    private var leftSecondsJob: Job? = null

    /**
     * 正在显示的超级红包弹窗
     */
    private var shownDialog: ISuperRedVideoTaskDialog? = null

    /**
     * Kept so that the next tracking call unregisters this receiver first, and only one receiver
     * listens at a time.
     */
    private var installReceiver: BroadcastReceiver? = null

    fun initSdk(app: Application, config: SuperRedConfig) {
        this.config = config
        DebugUtils.setDebug(config.isDebug)
        // Each call to initSdk adds another listener, so the SDK is meant to be initialised once.
        AppLifecycleTracker.getInstance().addOnAppStateChangeListener(object : AppLifecycleTracker.OnAppStateChangeListener {
            override fun onApplicationHidden() {}

            // Only the return to the foreground matters here; the hidden duration is not used.
            override fun onApplicationShown(hiddenMillis: Long) = onApplicationShown()
        })
    }

    /**
     * 加载场景的信息并显示对应的弹窗。A dialog already showing is left alone.
     */
    fun showDialog(activity: FragmentActivity, sceneType: String, remark: String?) {
        val api = api ?: return
        val dialogCreator = config?.dialogCreator ?: return
        // While any super red dialog is showing, a new call does nothing, even for a different
        // scene.
        if (shownDialog?.isDialogShowing() == true) {
            return
        }
        // Shared by every later request of the task. When the remark is null the scene type is
        // sent instead.
        requestData = remark ?: sceneType
        activity.lifecycleScope.launch {
            // If the info cannot be loaded, nothing is saved and no dialog opens.
            val info = api.loadSuperRedInfo(sceneType, requestData) ?: return@launch
            saveSuperRedInfo(info)
            showSuperRedDialog(activity, sceneType, info, dialogCreator)
        }
    }

    internal fun saveSuperRedInfo(info: SuperRedInfo) {
        currentInfo = info
        // Refreshed here so the flow shows the new info's experience time at once, without waiting
        // for the ticker.
        _leftSecondsFlow.value = leftSeconds()
    }

    /**
     * Remaining experience seconds of the current info: the whole time before the experience
     * starts, never below 0.
     */
    internal fun leftSeconds(): Int {
        val total = currentInfo?.experienceSeconds ?: return 0
        if (experienceStartTime == 0L) {
            return total
        }
        // Integer division truncates. With 30 total seconds and a start 12.5 s ago, passed is 12
        // and 18 is returned; after 40 s the result is held at 0.
        val passed = ((SystemClock.elapsedRealtime() - experienceStartTime) / 1000).toInt()
        return (total - passed).coerceAtLeast(0)
    }

    /**
     * 按信息创建弹窗：已转为看视频任务的用视频任务弹窗，否则用主弹窗
     */
    internal fun showSuperRedDialog(
        activity: FragmentActivity,
        sceneType: String,
        info: SuperRedInfo,
        dialogCreator: ISuperRedDialogCreator
    ) {
        // The video task dialog's close button only closes it, while the primary dialog's close
        // button goes to its own task handler. shownDialog is set before the info is shown.
        if (info.isVideoTask) {
            val dialog = dialogCreator.createVideoTaskDialog(activity, sceneType)
            dialog.showDialog()
            bindClick(dialog.getCloseViewList()) { closeDialog(dialog) }
            bindClick(dialog.getPrimaryOperationViewList(), VideoTaskStageClick(activity, dialog, dialogCreator))
            shownDialog = dialog
            dialog.showSuperRedInfo(info)
        } else {
            val dialog = dialogCreator.createPrimaryDialog(activity, sceneType)
            dialog.showDialog()
            bindClick(dialog.getCloseViewList(), PrimaryDialogTaskClick(dialog, activity, dialogCreator))
            bindClick(dialog.getPrimaryOperationViewList(), PrimaryDialogStageClick(activity, dialog, dialogCreator))
            shownDialog = dialog
            dialog.showSuperRedInfo(info)
        }
    }

    /**
     * Bound after the dialog is shown, so these listeners replace any the dialog set on the same
     * views while creating.
     */
    private fun bindClick(views: List<View>, click: (View) -> Unit) {
        for (view in views) {
            // Each view gets a new listener that calls the same handler.
            view.setOnClickListener { click(it) }
        }
    }

    internal fun closeDialog(dialog: ISuperRedVideoTaskDialog) {
        dialog.dismissDialog()
        // Compared by identity, so closing an older dialog does not clear the reference to a newer
        // one.
        if (shownDialog === dialog) {
            shownDialog = null
        }
    }

    /**
     * 放弃主弹窗的任务：先确认退出；改看视频时由 changeSuperRedFlagAction 换成视频任务弹窗
     */
    internal fun showVideoTaskDialog(
        activity: FragmentActivity,
        primaryDialog: ISuperRedPrimaryDialog,
        dialogCreator: ISuperRedDialogCreator
    ) {
        // The confirmation is not stored in shownDialog, so it does not stop showDialog from
        // opening another dialog.
        val exitConfirmDialog = dialogCreator.createExitConfirmDialog(activity)
        exitConfirmDialog.showDialog()
        bindClick(exitConfirmDialog.getCloseViewList()) {
            exitConfirmDialog.dismissDialog()
            // Confirming the exit closes both the confirmation and the primary dialog.
            closeDialog(primaryDialog)
        }
        bindClick(exitConfirmDialog.getPrimaryOperationViewList()) {
            // currentInfo is read when the button is clicked, not when the dialog is created.
            // Without an info the click does nothing.
            val info = currentInfo
            if (info != null) {
                activity.lifecycleScope.launch {
                    changeSuperRedFlagAction(info, exitConfirmDialog, primaryDialog, activity, dialogCreator)
                }
            }
        }
    }

    /**
     * 主弹窗看视频：下载类广告。点击广告后开始记录安装的app，看完后上报阶段。
     */
    internal fun showVideoAd(activity: FragmentActivity, dialog: ISuperRedPrimaryDialog, info: SuperRedInfo) {
        val delegate = config?.videoAdDelegate ?: return
        val dialogCreator = config?.dialogCreator ?: return
        activity.lifecycleScope.launch {
            // An ad failure may lead to the video task offer, a click on the ad starts recording
            // installs for this info's task, and a finished ad reports the stage.
            delegate.showDownloadVideoAd(
                activity,
                info,
                failCallback = { code, msg ->
                    if (DebugUtils.isDebug()) {
                        Log.d("SuperRed", "下载类广告失败：$code, $msg")
                    }
                    if (dialogCreator.isAllowConvertVideo(info, code, msg)) {
                        showVideoTaskDialog(activity, dialog, dialogCreator)
                    }
                },
                clickCallback = {
                    trackInstalledApp(activity, info)
                },
                onWatched = {
                    updateStage(dialog, info)
                }
            )
        }
    }

    /**
     * 视频任务弹窗看视频：激励视频，看完后上报阶段
     */
    internal fun showVideoAd(activity: FragmentActivity, dialog: ISuperRedVideoTaskDialog, info: SuperRedInfo) {
        val delegate = config?.videoAdDelegate ?: return
        activity.lifecycleScope.launch {
            delegate.showVideoAd(activity, info) {
                updateStage(dialog, info)
            }
        }
    }

    /**
     * If the api is missing or the update returns null, the dialog keeps its old info. On success
     * the info is saved before the dialog is refreshed.
     */
    private suspend fun updateStage(dialog: ISuperRedVideoTaskDialog, info: SuperRedInfo) {
        val api = api ?: return
        val newInfo = api.updateStage(info, requestData) ?: return
        saveSuperRedInfo(newInfo)
        dialog.showSuperRedInfo(newInfo)
    }

    /**
     * 开始（或继续）体验：首次点击时开始计时
     */
    internal fun startExperience(activity: FragmentActivity, dialog: ISuperRedPrimaryDialog, info: SuperRedInfo) {
        // Only the first start sets the clock. Later clicks keep counting from that start, so time
        // spent away from the app also counts.
        if (experienceStartTime == 0L) {
            experienceStartTime = SystemClock.elapsedRealtime()
            startLeftSecondsJob()
        }
        // Refreshed right away so the UI does not wait for the first tick.
        _leftSecondsFlow.value = leftSeconds()
        activity.lifecycleScope.launch {
            experienceInstalledAppAction(info, dialog, activity)
        }
    }

    /**
     * 领取奖励，成功后刷新信息并关闭弹窗
     */
    internal fun showAvailable(
        dialog: ISuperRedVideoTaskDialog,
        info: SuperRedInfo,
        dialogCreator: ISuperRedDialogCreator
    ) {
        val api = api ?: return
        scope.launch {
            // If the claim fails, the dialog stays open and the info is not reloaded.
            if (!api.receiveReward(info, requestData)) {
                return@launch
            }
            // If the reload fails, the old info stays saved, but the dialog still closes.
            api.loadSuperRedInfo(info.sceneType, requestData)?.let { saveSuperRedInfo(it) }
            closeDialog(dialog)
        }
    }

    /**
     * Ticks once a second until the experience time is used up.
     */
    private fun startLeftSecondsJob() {
        leftSecondsJob?.cancel()
        // The starting value is not emitted. With 3 seconds left the flow emits 2, 1 and 0 a
        // second apart, then ends; with nothing left, or no info, it emits nothing.
        val ticker: Flow<Int> = flow {
            var left = leftSeconds()
            while (left > 0) {
                delay(1000)
                left = leftSeconds()
                emit(left)
            }
        }
        leftSecondsJob = scope.launch {
            leftSecondsCollectJob(ticker)
        }
    }

    /**
     * 记录点击下载广告后安装的app，用于体验任务
     */
    private fun trackInstalledApp(context: Context, info: SuperRedInfo) {
        // The application context keeps the receiver independent of the activity's lifetime.
        val appContext = context.applicationContext
        installReceiver?.let { appContext.unregisterReceiver(it) }
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // For package-added broadcasts the package name is the scheme-specific part of the
                // data URI.
                val packageName = intent.data?.schemeSpecificPart ?: return
                val pm = context.packageManager
                // If the label lookup throws, the package name is used as the app name.
                val appName = runCatching {
                    pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString()
                }.getOrDefault(packageName)
                // Filed under the task id of the info captured at click time. Earlier entries are
                // kept and the new app is appended, even if it is already listed.
                val apps = installAppArray[info.id].orEmpty()
                installAppArray.put(info.id, apps + InstalledAppInfo(packageName, appName))
                installedAppFlag.value = 1
                if (DebugUtils.isDebug()) {
                    Log.d("SuperRed", "安装了App【$appName】，包名为【$packageName】")
                }
            }
        }
        val filter = IntentFilter(Intent.ACTION_PACKAGE_ADDED).apply { addDataScheme("package") }
        // Package broadcasts come from the system, which reaches a not-exported receiver too.
        ContextCompat.registerReceiver(appContext, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        installReceiver = receiver
    }

    /**
     * 回到app时，体验时间已满则上报体验完成
     */
    private fun onApplicationShown() {
        val info = currentInfo ?: return
        val dialog = shownDialog ?: return
        // Acts only while a dialog is showing, the stage is EXPERIENCE, the timer has started and
        // no seconds are left.
        if (info.stage != SuperRedStage.EXPERIENCE || experienceStartTime == 0L || leftSeconds() > 0) {
            return
        }
        scope.launch {
            onApplicationShownAction(info, dialog)
        }
    }
}
