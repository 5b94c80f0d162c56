/*
 * Lucky wheel screen. One collector redraws the prize labels whenever the view model's config flow
 * emits. Another sets the draw button text and the remaining free draws from user info. initData
 * then asks the view model to load the config. A throttled draw click hands the view model a
 * suspend callback, spinTo, which turns the wheel to the drawn index and returns only after the
 * animation ends.
 */
package com.valrilix.hqwnx.activity

import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.didi.drouter.annotation.Router
import com.garvarel.basic.base.BaseAppActivity
import com.garvarel.common.interfaces.UserInfoManager
import com.valrilix.hqwnx.R
import com.valrilix.hqwnx.bean.LuckyTurntableVo
import com.valrilix.hqwnx.databinding.ActivityTurntableBinding
import com.valrilix.hqwnx.viewmodel.TurntableViewModel
import com.misano.lib.ktx.widget.setOnThrottleClickListener
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * 大转盘：奖项排成一圈，抽奖后转到抽中的奖项（上方指针处）
 */
@Router(path = "/app/turntable")
class TurntableActivity : BaseAppActivity<ActivityTurntableBinding>() {

    private val viewModel: TurntableViewModel by viewModels()

    override fun initView() {
    }

    override fun initData() {
        lifecycleScope.launch {
            viewModel.configFlow.collect { showPrizes(it) }
        }
        lifecycleScope.launch {
            UserInfoManager.getInstance().observeUserInfo().collect { userInfo ->
                val count = userInfo.dailyLuckyTurntableCount
                // With no free draws left, a draw is paid for by a video.
                binding.tvDraw.text = getString(if (count > 0) R.string.turntable_draw else R.string.turntable_draw_video)
                binding.tvLeftCount.text = getString(R.string.turntable_left_count, count)
            }
        }
        viewModel.loadTurntableConfig()
    }

    override fun initListener() {
        binding.tvDraw.setOnThrottleClickListener {
            viewModel.launchLotteryDraw(activity) { index -> spinTo(index) }
        }
        binding.tvRule.setOnThrottleClickListener {
            viewModel.showRuleDialog(activity)
        }
    }

    /**
     * Each label fills the wheel and is turned by its share of the circle, so its text sits on
     * the rim.
     */
    private fun showPrizes(prizes: List<LuckyTurntableVo>) {
        binding.flTurntable.removeAllViews()
        prizes.forEachIndexed { index, prize ->
            val label = layoutInflater.inflate(R.layout.item_turntable_prize, binding.flTurntable, false) as TextView
            label.text = prize.rewardName
            // Label i is turned by i/size of a full circle; with 8 prizes, label 3 sits at 135
            // degrees.
            label.rotation = index * 360f / prizes.size
            binding.flTurntable.addView(label, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * 转五圈后停在第 [index] 个奖项，转完才返回
     */
    private suspend fun spinTo(index: Int) {
        val prizes = viewModel.configFlow.value
        // An index outside the loaded prizes returns at once, with no spin and no result text.
        val prize = prizes.getOrNull(index) ?: return
        val wheel: View = binding.flTurntable
        // Drops the part of a turn already made, so each spin starts from a whole number of turns;
        // a wheel at 750 degrees gives 720.
        val fullTurns = wheel.rotation - wheel.rotation % 360
        // Adds five turns, then turns back by the prize's angle so that prize ends under the
        // pointer; from 720, index 3 of 8 gives 720 + 1800 - 135 = 2385.
        val target = fullTurns + 360 * 5 - index * 360f / prizes.size
        suspendCancellableCoroutine { cont ->
            wheel.animate()
                .rotation(target)
                .setDuration(3000)
                .setInterpolator(DecelerateInterpolator())
                .withEndAction { if (cont.isActive) cont.resume(Unit) }
                .start()
            // Cancelling the waiting coroutine also stops the animation, and the isActive check
            // keeps a late end action from resuming it.
            cont.invokeOnCancellation { wheel.animate().cancel() }
        }
        binding.tvResult.text = getString(R.string.turntable_result, prize.rewardName.orEmpty())
    }
}
