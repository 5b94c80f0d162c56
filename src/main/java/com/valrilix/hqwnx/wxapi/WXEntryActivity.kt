package com.valrilix.hqwnx.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.garvarel.common.event.WeChatAuthEvent
import com.garvarel.common.util.WeChatSdk
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.greenrobot.eventbus.EventBus

/**
 * 微信的回调页面：WeChat opens it with its answer, which is handed to [WeChatSdk] and the page
 * closes.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An intent that is not WeChat's answer has nothing to handle.
        if (!WeChatSdk.getApi().handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (!WeChatSdk.getApi().handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq) {
        finish()
    }

    override fun onResp(resp: BaseResp) {
        // Only a granted login carries a code to bind; a cancelled or denied one leaves the
        // confirm dialog open for another try. Sticky, as WeChatSdk subscribes.
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().postSticky(WeChatAuthEvent(resp))
        }
        finish()
    }
}
