/*
 * Single entry point to the WeChat Open SDK for login and image sharing. Both actions first check
 * that WeChat is installed; if it is not, they show a toast and send nothing. Login takes two
 * steps: loginWithWeChat stores a callback and sends an auth request. The response later arrives
 * as a WeChatAuthEvent on EventBus, and onMessageEvent hands it to that callback once.
 */
package com.garvarel.common.util

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.garvarel.basic.base.BaseEvent
import com.garvarel.basic.util.AppInfoProvider
import com.garvarel.basic.util.generateUuid
import com.garvarel.common.R
import com.garvarel.common.event.WeChatAuthEvent
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.misano.lib.ktx.text.toSafeString
import app.AppContext as AppContextHolder
import utils.BitmapUtils
import toast.showToast as show
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

object WeChatSdk {
	//============================================================================================
	//
	//
	//
	//============================================================================================
	//    Field
	//
	//
	//
	//============================================================================================
	private val mApi: IWXAPI by lazy {
		// The client is created on the first call to getApi, not when the object loads.
		WXAPIFactory.createWXAPI(AppContextHolder.get(), "YOUR_WECHAT_APP_ID")
	}

	/**
	 * 微信登录回调
	 * */
	private var authLoginCallback: (SendAuth.Resp) -> Unit = {}


	private val mutableAuthLiveData = MutableLiveData<WeChatAuthEvent>()
	private val authLiveData: LiveData<WeChatAuthEvent> = mutableAuthLiveData


	//============================================================================================
	//
	//
	//
	//============================================================================================
	//    Method
	//
	//
	//
	//============================================================================================
	fun getApi(): IWXAPI = mApi

	fun isWeChatInstalled(): Boolean {
		return getApi().isWXAppInstalled
	}

	/**
	 * 微信登录
	 * */
	fun loginWithWeChat(block: (SendAuth.Resp) -> Unit) {
		if (isWeChatInstalled().not()) {
			AppContextHolder.getString(R.string.wechat_not_installed).show()
			return
		}

		// Only one login can be pending. A second call made before the response arrives replaces
		// the earlier callback, so only the latest caller is answered.
		authLoginCallback = block

		val sendReq = SendAuth.Req().apply {
			scope = "snsapi_userinfo"
			// State is the app id followed by WeChatAuth; WeChat echoes it back in the response.
			state = "${AppInfoProvider.getAppId()}WeChatAuth"
		}

		getApi().sendReq(sendReq)
	}

	/**
	 * 微信分享图片
	 * */
	fun shareBitmap(
		bmp: Bitmap,
		scene: Int = SendMessageToWX.Req.WXSceneSession
	) {
		if (isWeChatInstalled().not())
		{
			AppContextHolder.getString(R.string.wechat_not_installed).show()
			return
		}

		val imgObj = WXImageObject(bmp)
		val msg = WXMediaMessage().also {
			it.mediaObject = imgObj
		}

		// The 50x50 thumbnail is scaled from bmp before bmp is recycled. After this call the
		// caller's bitmap is recycled and must not be drawn or reused.
		val thump = Bitmap.createScaledBitmap(bmp, 50, 50, true)
		bmp.recycle()
		val thumbBytes = BitmapUtils.toByteArray(thump)
		thump.recycle()
		msg.thumbData = thumbBytes

		val req = SendMessageToWX.Req().apply {
			// A random UUID string tags each request so WeChat's reply can be matched to it.
			transaction = generateUuid().toSafeString()
			message = msg
			this.scene = scene
		}

		getApi().sendReq(req)
	}

	//============================================================================================
	//
	//
	//
	//============================================================================================
	//    Inner Method
	//
	//
	//
	//============================================================================================

	init {
		// Registration runs when the object is first accessed. Because the subscription is sticky,
		// an auth event posted before then is still delivered at registration.
		EventBus.getDefault().register(this)
	}

	/**
	 * 接受微信SDK发送过来的事件
	 * */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	fun onMessageEvent(event: BaseEvent<*>) {
		// Runs on the main thread. The callback is reset to a no-op after one use, so a later
		// WeChatAuthEvent does not reach the same caller again.
		when (event) {
			is WeChatAuthEvent -> {
				// 获取到授权码
				authLoginCallback(event.data!!)
				// 重置登录回调
				authLoginCallback = {}
			}
		}
	}
}
