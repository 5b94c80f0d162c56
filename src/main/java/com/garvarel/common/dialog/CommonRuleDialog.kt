/*
 * A generic rules dialog that shows a title, defaulting to a shared resource string, and HTML
 * content inside a scrollable text view. The close button is returned through
 * delayVisibleViewList, and both buttons dismiss.
 */
package com.garvarel.common.dialog

import android.content.Context
import android.text.method.ScrollingMovementMethod
import android.view.View
import androidx.core.text.HtmlCompat
import com.garvarel.basic.R
import com.garvarel.basic.base.BaseAppDialog
import com.garvarel.common.databinding.DialogCommonRuleBinding
import com.misano.lib.ktx.widget.setOnThrottleClickListener

class CommonRuleDialog(
    context: Context,
    private val title: String = context.getString(R.string.common_activity_rule),
    private val content: String
) : BaseAppDialog<DialogCommonRuleBinding>(context) {
    
    /**
     * A getter, so each access builds a new list from the binding at that moment.
     */
    override val delayVisibleViewList: List<View> get() {
        return listOf(binding.ivClose)
    }
    
    override fun initData() {
        binding.tvTitle.text = title
        // Compact mode separates block-level HTML elements with a single newline.
        binding.tvContent.text = HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_COMPACT)
        // Lets long rule text scroll inside the TextView itself rather than needing a ScrollView.
        binding.tvContent.movementMethod = ScrollingMovementMethod.getInstance()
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
