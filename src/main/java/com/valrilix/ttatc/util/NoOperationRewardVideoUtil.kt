/*
 * Singleton idle timer tied to one attached activity. While that activity is resumed, the object
 * is registered on EventBus, and each touch or key event cancels and restarts a 60-second wait in
 * the activity's lifecycleScope. When a wait completes and the switch allows it, a rewarded video
 * of the no-operation type plays. Pausing unregisters and cancels the wait, and destroy clears the
 * reference only if it still points at that activity.
 */
package com.valrilix.ttatc.util

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.garvarel.basic.base.EventBus
import com.garvarel.basic.constant.isNoOperationAdSwitchEnabled
import com.garvarel.basic.event.ActivityDispatchKeyEvent
import com.garvarel.basic.event.ActivityDispatchTouchEvent
import com.garvarel.common.constant.VideoAdTypeEnum
import com.garvarel.common.interfaces.AdSdkProvider
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 无操作激励视频：开关打开时，页面在前台且 [NO_OPERATION_MILLIS] 内没有触摸或按键，就播放一次激励视频。
 * BaseAppActivity posts a touch or key event for every input, and each one starts the wait again.
 */
object NoOperationRewardVideoUtil {

    private const val NO_OPERATION_MILLIS = 60_000L

    private var activity: FragmentActivity? = null

    private var waitJob: Job? = null

    /**
     * Counts only while [activity] is resumed; the attachment ends when it is destroyed.
     */
    fun attachToLifecycleOwner(activity: FragmentActivity) {
        this.activity = activity
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                EventBus.getDefault().register(this@NoOperationRewardVideoUtil)
                restartWait()
            }

            override fun onPause(owner: LifecycleOwner) {
                EventBus.getDefault().unregister(this@NoOperationRewardVideoUtil)
                waitJob?.cancel()
            }

            override fun onDestroy(owner: LifecycleOwner) {
                // Checked so that a newer activity attached meanwhile is not cleared when an older
                // one is destroyed.
                if (this@NoOperationRewardVideoUtil.activity === activity) {
                    this@NoOperationRewardVideoUtil.activity = null
                }
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTouchEvent(event: ActivityDispatchTouchEvent) {
        restartWait()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onKeyEvent(event: ActivityDispatchKeyEvent) {
        restartWait()
    }

    private fun restartWait() {
        // Without an attached activity there is no scope to wait in, so nothing is scheduled.
        val activity = activity ?: return
        // Cancelling the previous job first keeps at most one wait running.
        waitJob?.cancel()
        waitJob = activity.lifecycleScope.launch {
            delay(NO_OPERATION_MILLIS)
            // Checked after the wait, so turning the switch on or off during the minute takes
            // effect.
            if (!isNoOperationAdSwitchEnabled()) return@launch
            // Played outside the wait job, so a touch during the video does not cancel it.
            activity.lifecycleScope.launch {
                AdSdkProvider.getInstance().watchVideoAd(activity, VideoAdTypeEnum.NO_OPERATION, "rv013")
            }
        }
    }
}
