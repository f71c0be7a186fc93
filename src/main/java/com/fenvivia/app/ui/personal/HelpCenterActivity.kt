/*
 * Shows a help page in a WebView, with one row that opens the dialer on a support number and
 * another that opens FeedbackActivity. initView sets up the top bar and the click rows, then
 * configures the WebView and loads the start page, while initData has nothing to do.
 */
package com.fenvivia.app.ui.personal

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.seldato.common.base.BaseActivity
import com.fenvivia.app.R
import kotlinx.android.synthetic.main.activity_help_center.*

class HelpCenterActivity : BaseActivity() {

    override fun bindLayout(): Int = R.layout.activity_help_center

    override fun initView() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.setTitle(getString(R.string.help_center))
        ll_service.setOnClickListener{
            // ACTION_DIAL only fills in the number in the dialer and waits for the user to place
            // the call, so no call permission is needed.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "400-000-0000"))
            startActivity(intent)
        }
        ll_feedback.setOnClickListener{FeedbackActivity.newInstance(this)}
        initWebView("https://www.help.example/Acompany")
    }

    override fun initData() {
    }

    private fun initWebView(url: String) {
        val webSettings = webView.settings
        // The mixed content setting exists from Lollipop on, and with NEVER_ALLOW, http resources
        // on an https page are blocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.displayZoomControls = false
        webSettings.builtInZoomControls = false
        // Fixed at 100 so the system font size setting doesn't scale the page text.
        webSettings.textZoom = 100
        webSettings.setAppCacheEnabled(true)
        // App cache files go in a private directory named appcache inside the app's data.
        val appCachePath = getDir("appcache", Context.MODE_PRIVATE).path
        webSettings.setAppCachePath(appCachePath)
        webSettings.allowFileAccess = true
        webSettings.loadsImagesAutomatically = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // Web links load into this same WebView and true is returned, so navigation
                // stays on this screen. Other schemes (tel:, mailto:, apps) go to the app that
                // handles them.
                if (request?.url?.scheme?.startsWith("http") == false) {
                    // runCatching swallows the error when no app handles the scheme, so the tap
                    // simply does nothing.
                    runCatching { startActivity(Intent(Intent.ACTION_VIEW, request.url)) }
                    return true
                }
                view?.loadUrl(request?.url.toString())
                return true
            }
        }
        webView.loadUrl(url)
    }
    companion object {
        fun newInstance(context: Context){
            val intent = Intent(context,HelpCenterActivity::class.java)
            context.startActivity(intent)
        }
    }
}
