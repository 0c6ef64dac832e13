package com.braverix.speechtotext.ui

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import com.braverix.speechtotext.R
import com.braverix.speechtotext.ui.base.BaseActivity

/**
 * Shows the page named by the "url" extra; the title bar takes the page's title.
 */
class WebActivity : BaseActivity() {
    private var mUrl: String? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_web
    }

    override fun initData() {
        mUrl = intent.getStringExtra("url")
    }

    override fun init() {
        super.init()
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        // Links open inside this page rather than in a browser.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                tvTitle.text = title
            }
        }
        webView.loadUrl(mUrl ?: "")
        initViewsWithClick(R.id.iv_back)
    }

    override fun onViewClick(view: View?) {
        when (view!!.id) {
            R.id.iv_back -> finish()
        }
    }
}
