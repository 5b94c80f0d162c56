/*
 * Drives the web page's views. attachToActivity must run before loadContent, or loadContent does
 * nothing, and the binding they share is dropped when the activity is destroyed.
 */
package com.garvarel.common.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.garvarel.common.databinding.ActivityWebBinding

/**
 * 网页页面：加载链接，或以富文本显示标题和内容
 */
class WebViewModel(app: Application) : BaseAppViewModel(app) {

    /** 当前页面的视图，页面销毁时置空 */
    private var binding: ActivityWebBinding? = null

    /**
     * 绑定页面的视图并设置 WebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun attachToActivity(activity: ComponentActivity, binding: ActivityWebBinding) {
        this.binding = binding
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.domStorageEnabled = true
        binding.webView.webViewClient = WebViewClient()
        // Destroying the WebView and clearing the binding on activity destroy keeps the ViewModel,
        // which survives configuration changes, from holding dead views.
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                binding.webView.destroy()
                this@WebViewModel.binding = null
            }
        })
    }

    /**
     * 有富文本内容时显示富文本的标题和内容，否则加载链接，标题栏显示网页标题
     */
    fun loadContent(url: String, rtfTitle: String?, rtfContent: String?) {
        // The binding is null before attach or after destroy, and then nothing is loaded.
        val binding = binding ?: return
        if (rtfContent != null) {
            binding.titleBar.setTitleName(rtfTitle.orEmpty())
            // The rich text is loaded as HTML with no base URL.
            binding.webView.loadDataWithBaseURL(null, rtfContent, "text/html", "utf-8", null)
        } else {
            // The chrome client is set only in this branch, so a page title never replaces the
            // rich-text title, and empty titles are skipped.
            binding.webView.webChromeClient = object : WebChromeClient() {
                override fun onReceivedTitle(view: WebView, title: String?) {
                    if (!title.isNullOrEmpty()) binding.titleBar.setTitleName(title)
                }
            }
            binding.webView.loadUrl(url)
        }
    }
}
