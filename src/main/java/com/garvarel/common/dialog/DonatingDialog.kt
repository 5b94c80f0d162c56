package com.garvarel.common.dialog

import android.content.Context
import android.view.animation.Animation
import androidx.lifecycle.lifecycleScope
import com.garvarel.basic.base.BaseAppDialog
import com.garvarel.common.databinding.DialogDonatingBinding
import com.misano.lib.ktx.widget.startRotateAnimation
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Shown between the donate choice and its video: "donating" for a moment, then closes itself.
 */
class DonatingDialog(context: Context) : BaseAppDialog<DialogDonatingBinding>(context) {

    override fun initView() {
        // One full turn per 1000 ms until the dialog closes.
        binding.ivDonatingIcon.post { binding.ivDonatingIcon.startRotateAnimation(0f, 360f, 1000L, Animation.INFINITE) }
    }

    override fun initData() {
        lifecycleScope.launch {
            delay(1500)
            dismiss()
        }
    }

    override fun initListener() {
    }
}
