/*
 * Builds the home-screen startup sequence as a ChainExecutor chain and launches it in the
 * activity's lifecycleScope, so it is cancelled when the activity is destroyed. Steps are added in
 * this order: sound loading, newbie flow, cat detail and money calculation, and then the
 * no-operation ad hookup. The steps that need view models reuse MainActivity's own instances when
 * the activity is one, and otherwise fetch them from a ViewModelProvider scoped to the activity.
 */
package com.valrilix.hqwnx.util

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.garvarel.common.util.SoundPlayerUtil
import com.garvarel.game.viewmodel.GameViewModel
import com.garvarel.newbie.viewmodel.NewbieViewModel
import com.valrilix.hqwnx.R
import com.valrilix.hqwnx.activity.MainActivity
import com.valrilix.ttatc.util.NoOperationRewardVideoUtil
import com.misano.chain.Chain
import com.misano.chain.ChainExecutor
import kotlinx.coroutines.launch
import log.printLog as logD

class HomeChainCore {
    fun start(activity: FragmentActivity) {
        activity.lifecycleScope.launch {
            val executor = ChainExecutor().addChain(SoundInitChainStep())
                .addChain(NewbieChainStep())
                .addChain(CatChainStep())
                .addChain(NoOperationAdChainStep())

            // The activity is handed to execute, and the trailing lambda only logs that the chain
            // has finished.
            executor.execute(activity) {
                "进入首页的逻辑链完成！".logD()
            }
        }
    }

    class NoOperationAdChainStep : Chain {
        override suspend fun run(activity: FragmentActivity) {
            // Binds the no-operation reward video helper to this activity as its lifecycle owner.
            NoOperationRewardVideoUtil.attachToLifecycleOwner(activity)
        }

        override fun name(): String = "NoOperationAdChain"
    }

    class SoundInitChainStep : Chain {
        override suspend fun run(activity: FragmentActivity) {
            // Loads the two raw sound resources, using the activity as context.
            SoundPlayerUtil.loadSounds(activity, R.raw.knock, R.raw.destructtion)
        }

        override fun name(): String = "SoundInitChain"
    }

    class NewbieChainStep : Chain {
        override suspend fun run(activity: FragmentActivity) {
            // Falls back to a provider-scoped view model when the activity has none
            val newbieViewModel = (activity as? MainActivity)?.getNewbieViewModel()
                ?: ViewModelProvider(activity).get(NewbieViewModel::class)
            newbieViewModel.startNewbie(activity)
        }

        override fun name(): String = "Newbie"
    }

    class CatChainStep : Chain {
        override suspend fun run(activity: FragmentActivity) {
            // Uses the same fallback as NewbieChainStep, so a host that is not MainActivity still
            // gets a GameViewModel scoped to the activity.
            val gameViewModel = (activity as? MainActivity)?.getGameViewModel()
                ?: ViewModelProvider(activity).get(GameViewModel::class)
            // Cat detail loading is started before money calculation, in that order.
            gameViewModel.loadCatDetailInfo()
            gameViewModel.startCalculateMoney()
        }

        override fun name(): String = "CatChain"
    }
}
