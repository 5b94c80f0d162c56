/*
 * Link span for the privacy agreement that, after the base click handling, marks a protocol link
 * as clicked in AdxCore.
 */
package com.garvarel.common.dialog

import android.view.View
import com.garvarel.adx.core.AdxCore
import linkspan.LinkClickSpan

/**
 * 隐私协议跳转
 */
class PrivacyLinkSpan(link: String) :
    LinkClickSpan(link) {
    override fun onClick(widget: View) {
        super.onClick(widget)
        AdxCore.setProtocolLinkClicked(true)
    }
}
