/*
 * A debug screen that shows three boolean switches, channel and attribution details, and opens
 * test dialogs and navigation targets. Each switch label mirrors its flow: initData starts
 * collectors that set isSelected on every emission. The click listeners only write the negated
 * current value, so a label changes when its flow emits, not when it is clicked. All coroutines
 * run in lifecycleScope and end when the activity is destroyed.
 */
package com.valrilix.hqwnx.activity

import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.didi.drouter.annotation.Router
import com.garvarel.adx.core.AdxCore
import com.garvarel.basic.base.BaseAppActivity
import com.garvarel.basic.constant.isAdSwitchEnabled
import com.garvarel.basic.constant.isNoOperationAdSwitchEnabled
import com.garvarel.basic.constant.isVerifySuperRedEnabled
import com.garvarel.basic.constant.adSwitchFlow
import com.garvarel.basic.constant.noOperationAdSwitchFlow
import com.garvarel.basic.constant.verifySuperRedFlow
import com.garvarel.basic.constant.setAdSwitchEnabled
import com.garvarel.basic.constant.setNoOperationAdSwitchEnabled
import com.garvarel.basic.constant.setVerifySuperRedEnabled
import com.garvarel.basic.util.AppInfoProvider
import com.garvarel.common.activity.ChangeProductEnvironmentActivity
import com.garvarel.common.constant.NavigationTabEnum
import com.garvarel.common.dialog.BlessingWelfareDialog
import com.garvarel.common.dialog.ThrowMoneySuccessDialog
import com.garvarel.common.dialog.showLoadingDialog
import com.garvarel.common.util.AppRouter
import com.valrilix.hqwnx.databinding.ActivityAppTestBinding
import com.misano.lib.ktx.widget.setOnThrottleClickListener
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * DRouter registers this activity under "/app/test", so it can be opened by path.
 */
@Router(path = "/app/test")
class AppTestActivity : BaseAppActivity<ActivityAppTestBinding>() {

    override fun initView() {

    }

    override fun initData() {
        // Each collect suspends for as long as its flow stays active, so every switch needs its
        // own launch; in one coroutine, later collectors would never start while the first flow
        // keeps running.
        activity.lifecycleScope.launch {
            adSwitchFlow().collect {
                binding.tvAdSwitch.isSelected = it
            }
        }

        activity.lifecycleScope.launch {
            verifySuperRedFlow().collect {
                binding.tvVerifySuperRed.isSelected = it
            }
        }

        activity.lifecycleScope.launch {
            noOperationAdSwitchFlow().collect {
                binding.tvNoOperationAdSwitch.isSelected = it
            }
        }

        // The text is built only once, when initData runs, so later changes to attribution or
        // compliance status are not shown until the screen is created again.
        val info = buildString {
            append("当前渠道：${AppInfoProvider.getChannel()}").append("\n")
            append("归因渠道：${AdxCore.getAttributionChannel()}").append("\n")
            append("归因状态：${AdxCore.getAttributionStatus()}").append("\n")
            append("合规状态：${AdxCore.getComplianceStatus()}").append("\n")
        }
        binding.tvComplianceInfo.setText(info)
    }

    override fun initListener() {
        binding.tvChangeProductHttp.setOnThrottleClickListener {
            val intent = Intent(activity, ChangeProductEnvironmentActivity::class.java)
            startActivity(intent)
        }

        binding.tvAdSwitch.setOnThrottleClickListener {
            // The setter runs inside a coroutine, and tvAdSwitch changes only when adSwitchFlow
            // emits the new value.
            lifecycleScope.launch {
                setAdSwitchEnabled(!isAdSwitchEnabled())
            }
        }

        binding.tvVerifySuperRed.setOnThrottleClickListener {
            lifecycleScope.launch {
                setVerifySuperRedEnabled(!isVerifySuperRedEnabled())
            }
        }

        binding.tvNoOperationAdSwitch.setOnThrottleClickListener {
            lifecycleScope.launch {
                setNoOperationAdSwitchEnabled(!isNoOperationAdSwitchEnabled())
            }
        }

        binding.btnLoadingDialog.setOnThrottleClickListener {
            showLoadingDialog(activity, cancelable = true)
        }

        binding.btnMainTabFirst.setOnThrottleClickListener {
            // Opens the main screen on the MINE tab through AppRouter.
            AppRouter.openMainTab(NavigationTabEnum.MINE)
        }

        binding.btnMainTabSecond.setOnThrottleClickListener {
        }

        binding.btnMainTabThird.setOnThrottleClickListener {
        }

        binding.btnMainTabFourth.setOnThrottleClickListener {
        }

        binding.btnThrowSuccess.setOnThrottleClickListener {
            ThrowMoneySuccessDialog(activity, 10000).show()
        }

        binding.btnBlessingWelfare.setOnThrottleClickListener {
            BlessingWelfareDialog(activity).show()
        }
    }
}
