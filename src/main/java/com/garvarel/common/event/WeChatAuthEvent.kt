package com.garvarel.common.event

import com.garvarel.basic.base.BaseEvent
import com.tencent.mm.opensdk.modelmsg.SendAuth

/**
 * 微信授权登录结果的事件，data 为微信返回的授权结果
 */
class WeChatAuthEvent(resp: SendAuth.Resp?) : BaseEvent<SendAuth.Resp>(resp)
