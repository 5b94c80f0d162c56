/*
 * Runs a tab screen with four donate bubbles and three board images. Board clicks open the
 * turntable activity or pass the host activity to view-model dialogs. A bubble click must pass the
 * cooling, daily-limit and in-progress checks. It then starts a coroutine on the view lifecycle
 * that takes either the video-ad path or a plain receive, and applies a non-null result to the
 * screen.
 */
package com.valrilix.hqwnx.fragment

import android.content.Intent
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.garvarel.adx.core.AdxCore
import com.garvarel.basic.base.BaseAppFragment
import com.garvarel.basic.base.EventBus
import com.garvarel.common.bean.sumRewardNum
import com.garvarel.common.event.RefreshEvent
import com.garvarel.common.event.RefreshTypeEnum
import com.garvarel.common.constant.RewardTypeEnum
import com.garvarel.common.interfaces.UserInfoManager
import com.garvarel.common.interfaces.VideoAdServiceHolder
import com.valrilix.hqwnx.R
import com.valrilix.hqwnx.activity.TurntableActivity
import com.valrilix.hqwnx.databinding.FragmentActivityTabBinding
import com.valrilix.hqwnx.viewmodel.ActivityViewModel
import com.valrilix.hqwnx.widget.DonateBubbleView
import com.misano.lib.ktx.widget.setOnThrottleClickListener
import config.ConfigManager
import kotlinx.coroutines.launch
import toast.showToast as toast

class ActivityTabFragment : BaseAppFragment<FragmentActivityTabBinding>() {

    private val viewModel: ActivityViewModel by viewModels()

    /**
     * Built lazily, so binding is first read when initListener or initView touches the list, after
     * the view exists.
     */
    private val bubbleList by lazy {
        listOf(binding.bubbleView1, binding.bubbleView2, binding.bubbleView3, binding.bubbleView4)
    }

    override fun initData() {
    }

    override fun initListener() {
        bubbleList.forEach { view ->
            view.setOnThrottleClickListener {
                onClickBubble(view)
            }
        }

        binding.ivTurntableBoard.setOnThrottleClickListener {
            startActivity(Intent(requireActivity(), TurntableActivity::class.java))
        }
        binding.ivSignInBoard.setOnThrottleClickListener {
            viewModel.showSignInDialog(requireActivity())
        }
        binding.ivPovertyBoard.setOnThrottleClickListener {
            viewModel.showPovertySuperRedDialog(requireActivity())
        }
    }

    override fun initView(view: View) {
        binding.userBalance.attachToLifecycleOwner(viewLifecycleOwner, UserInfoManager.getInstance().observeUserInfo())
        // Shown only when the app is not auditing and ads are enabled; either check alone hides
        // the group.
        binding.groupPoverty.visibility =
            if (AdxCore.isAuditing() || !AdxCore.isAdEnabled()) View.GONE else View.VISIBLE
        bubbleList.forEach { it.attachLifecycleOwner(viewLifecycleOwner) }
    }

    private fun onClickBubble(view: DonateBubbleView) {
       // A cooling bubble ignores the click before any other check runs.
       if (view.isCooling()) return
        val activity = requireActivity()
        if (viewModel.isDailyLimited()) {
            toast(activity.getString(R.string.data_error))
            return
        }

        // isReceiving blocks a second claim while one is still running. It is cleared when the
        // claim ends: with a reward, with none, or cancelled with the view it runs in.
        if (viewModel.isReceiving) return
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.isReceiving = true
            // The configured rate is a percentage chance of having to watch a video ad
           val vo =  (if (Math.random() < ConfigManager.getInstance().getVideoDonateRate() / 100.0) {
               viewModel.watchVideoAdToDonate(activity)
           } else {
               viewModel.receive()
           }) ?: return@launch

            // The other daily-task screens are told to refresh first. The animation and the dialog
            // with the summed gold-coin reward follow, and user info is requested last so the
            // balance view picks up the new value.
            EventBus.post(RefreshEvent(RefreshTypeEnum.DAILY_TASK))
            view.startReceiveFlyAnim(binding.ivCat)
            VideoAdServiceHolder.getInstance().showThrowSuccessDialog(activity, vo.sumRewardNum(RewardTypeEnum.GOLD_COIN))
            UserInfoManager.getInstance().requestUserInfo()
        }.invokeOnCompletion { viewModel.isReceiving = false }
    }

}
