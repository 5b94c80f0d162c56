/*
 * Game tab that binds two view models to the view: the activity-scoped GameViewModel, shared with
 * the home page, and its own AnswerViewModel. Three collectors in the view lifecycle scope show
 * the cat mode and level, the cat's money, and the current question with one option row per
 * answer. Collecting starts before loadQuestionInfo is called. The toggle button opens the mode
 * dialog from the shared view model.
 */
package com.valrilix.hqwnx.fragment

import android.view.View
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.garvarel.answer.viewmodel.AnswerViewModel
import com.garvarel.basic.base.BaseAppFragment
import com.garvarel.game.viewmodel.GameViewModel
import com.valrilix.hqwnx.R
import com.valrilix.hqwnx.databinding.FragmentGameTabBinding
import com.misano.lib.ktx.widget.setOnThrottleClickListener
import kotlinx.coroutines.launch

/**
 * des: 游戏：猫咪、猫咪钱包、切换模式与答题
 */
class GameTabFragment : BaseAppFragment<FragmentGameTabBinding>() {

    /** 与首页共用，首页链与跨天刷新加载的猫咪信息在这里显示 */
    private val gameViewModel: GameViewModel by activityViewModels()

    private val answerViewModel: AnswerViewModel by viewModels()

    override fun initView(view: View) {
    }

    override fun initData() {
        // Tied to the view lifecycle owner, so these collectors stop when the view is destroyed,
        // before the binding goes away.
        viewLifecycleOwner.lifecycleScope.launch {
            gameViewModel.catDetailFlow.collect { detail ->
                detail ?: return@collect
                binding.tvCatMode.text = getString(
                    if (detail.isFortuneMode) R.string.game_tab_mode_fortune else R.string.game_tab_mode_consume
                )
                binding.tvCatLevel.text = getString(R.string.game_user_level, detail.userLevel)
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            gameViewModel.moneyFlow.collect { money ->
                binding.tvCatMoney.text = money.toString()
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            answerViewModel.getQuestionInfoFlow().collect { question ->
                binding.tvQuestion.text = question?.questionContent.orEmpty()
                // Old option rows are cleared on every emission, so a null question leaves blank
                // text and no options.
                binding.llOptions.removeAllViews()
                question?.options?.forEach { option ->
                    val optionView = layoutInflater.inflate(R.layout.item_answer_option, binding.llOptions, false) as TextView
                    optionView.text = option
                    optionView.setOnThrottleClickListener {
                        // Each row captures its own option text, and that text is sent as the
                        // answer.
                        answerViewModel.answer(requireActivity(), option)
                    }
                    binding.llOptions.addView(optionView)
                }
            }
        }
        answerViewModel.loadQuestionInfo()
    }

    override fun initListener() {
        binding.tvToggleMode.setOnThrottleClickListener {
            gameViewModel.showToggleCatModeDialog(requireActivity())
        }
    }
}
