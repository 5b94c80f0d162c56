/*
 * Link span for the user agreement that, after the base click handling, marks a protocol link as
 * clicked in AdxCore.
 */
package com.garvarel.common.dialog

import android.view.View
import com.garvarel.adx.core.AdxCore
import linkspan.LinkClickSpan

/**
 * 用户协议跳转
 */
class UserAgreementLinkSpan(link: String) :
    LinkClickSpan(link) {
    override fun onClick(widget: View) {
        super.onClick(widget)
        AdxCore.setProtocolLinkClicked(true)
    }
}
