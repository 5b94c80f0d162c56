/*
 * Dialog showing the blessing welfare text with the configured amount highlighted in color. Both
 * buttons only dismiss it.
 */
package com.garvarel.common.dialog

import android.content.Context
import android.graphics.Color
import com.garvarel.basic.base.BaseAppDialog
import com.garvarel.common.R
import com.garvarel.common.databinding.DialogBlessingWelfareBinding
import com.misano.lib.ktx.widget.setOnThrottleClickListener
import config.AppConfig
import text.highlight

class BlessingWelfareDialog(context: Context) : BaseAppDialog<DialogBlessingWelfareBinding>(context) {
    
    override fun initData() {
        // The blessing config's second value fills the string template, and its toString form is
        // passed to highlight. Both must render the number the same way, or the highlight finds
        // nothing to match.
        binding.tvContent.text = getString(
            R.string.blessing_welfare_content,
            AppConfig.getInstance().getBlessingConfig().second
        ).highlight(
            AppConfig.getInstance().getBlessingConfig().second.toString(), Color.parseColor("#FFC016")
        )
    }
    
    override fun initListener() {
        binding.ivClose.setOnThrottleClickListener {
            dismiss()
        }
        //操作
        binding.ivOperation.setOnThrottleClickListener {
            dismiss()
        }
    }

    override fun initView() {}
}
