/*
 * Shows a non-cancelable scratch popup. Tapping the background runs the suspending scratch
 * callback in lifecycleScope, and only a true result starts ivScratchAnim. The dialog dismisses
 * when that animation's callback fires, so a false result leaves it open for another tap.
 */
package com.garvarel.newbie.dialog

import android.content.Context
import androidx.lifecycle.lifecycleScope
import com.garvarel.basic.base.BaseAppDialog
import com.garvarel.newbie.databinding.DialogNewbieScratchBinding
import com.misano.lib.ktx.widget.setOnThrottleClickListener
import kotlinx.coroutines.launch

class NewbieScratchDialog(
    context: Context,
    private val scratch: suspend () -> Boolean
) : BaseAppDialog<DialogNewbieScratchBinding>(
    context,
    cancelable = false
) {
    override fun initView() {

    }

    override fun initData() {

    }

    override fun initListener() {
        binding.ivDialogBg.setOnThrottleClickListener {
            lifecycleScope.launch {
                if (scratch.invoke()) {
                    // 刮奖成功
                    binding.ivScratchAnim.start()
                }
            }
        }
        binding.ivScratchAnim.registerAnimationCallback {
            dismiss()
        }
    }
}
