/*
 * Routed screen at "/common/web" that reads a URL and an optional rich-text title and content from
 * intent extras and hands them to WebViewModel. The view model is attached to this activity and
 * its binding in initView, before initData asks it to load the content.
 */
package com.garvarel.common.activity

import androidx.activity.viewModels
import com.didi.drouter.annotation.Router
import com.garvarel.basic.base.BaseAppActivity
import com.garvarel.common.databinding.ActivityWebBinding
import com.garvarel.common.viewmodel.WebViewModel

@Router(path = "/common/web")
class WebActivity : BaseAppActivity<ActivityWebBinding>() {
    private val webVM: WebViewModel by viewModels()

    private val url by lazy {
        // A missing URL extra falls back to about:blank.
        intent.getStringExtra("KEY_WEB_URL") ?: "about:blank"
    }

    private val rtfTitle by lazy {
        intent.getStringExtra("KEY_WEB_RTF_TITLE")
    }

    private val rtfContent by lazy {
        intent.getStringExtra("KEY_WEB_RTF_CONTENT")
    }

    override fun isStatusBarTextDark(): Boolean {
        return true
    }

    override fun initView() {
        webVM.attachToActivity(this, binding)
    }

    override fun initListener() {

    }

    override fun initData() {
        webVM.loadContent(url, rtfTitle, rtfContent)
    }
}
