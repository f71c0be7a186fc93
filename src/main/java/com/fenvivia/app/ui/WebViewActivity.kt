/*
 * Hosts one WebView page that can be shared to WeChat chats, WeChat Moments, QQ or Qzone, and
 * marked as a news favorite. Callers start it through the newInstance overloads, which put the
 * URL, a share flag and an optional title and content into the intent. initView loads that URL,
 * and initData asks FavoritesViewModel for the favorite state, whose LiveData drives the icon in
 * the share dialog. The shared state is mCurrentUrl: it starts as the intent URL and is replaced
 * after every page load, then feeds each share target URL, the fallback title and content, and the
 * favorite id.
 */
package com.fenvivia.app.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.Observer
import com.seldato.common.base.BaseActivity
import com.seldato.common.utils.BitmapUtil
import com.seldato.common.utils.SharedPreferencesUtil
import com.seldato.common.utils.ToastUtil
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.DefaultUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.fenvivia.app.MyApplication
import com.fenvivia.app.R
import com.fenvivia.app.ui.personal.viewmodel.FavoritesViewModel
import com.fenvivia.app.widget.ShareDialog
import kotlinx.android.synthetic.main.activity_web_view.*
import java.io.ByteArrayOutputStream
import java.util.ArrayList

class WebViewActivity : BaseActivity() {
    /**
     * Stays null until initView creates it, so a QQ share before then does nothing because of the
     * safe calls.
     */
    private var mTencent: Tencent? = null
    /**
     * Read from the intent on first use and false when the extra is absent, which keeps the share
     * button hidden and skips the favorite lookup.
     */
    private val mIsNeedShare by lazy {
        intent.getBooleanExtra(BUNDLE_SHARE, false)
    }
    private val mIWXAPI: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, false)
    }
    /**
     * The same listener goes to both QQ share calls and to Tencent.onActivityResultData, so the
     * result that comes back through onActivityResult reaches it.
     */
    private val mShareListener by lazy { MyQQShareListener() }
    private val mViewModel by lazy {
        createViewModel(FavoritesViewModel::class)
    }
    /**
     * Built once and reused, so favorite state pushed in by the observers survives between
     * showings. The favorites click passes the dialog's current state, which setFavorites turns
     * into the opposite request.
     */
    private val mShareDialog by lazy {
        ShareDialog().apply {
            isCancelable = true
            setClickListener(object : ShareDialog.ClickListener {
                override fun onWeChatClick() {
                    shareToWeChat(TYPE_WECHAT)
                }

                override fun onFriendCircleClick() {
                    shareToWeChat(TYPE_FRIEND_CIRCLE)
                }

                override fun onQQClick() {
                    shareToQQ()
                }

                override fun onQQZoneClick() {
                    shareToQQZone()
                }

                override fun onFavoritesClick(isFavorites: Boolean) {
                    this@WebViewActivity.setFavorites(isFavorites)
                }
            })
        }
    }

    /**
     * Stays empty when the intent has no URL, so a share would then build the target "?share=2".
     */
    private var mCurrentUrl = ""

    companion object {
        /**
         * Overloads differ only in which extras they set. With no share extra the button stays
         * hidden, and with no title or content the share text falls back to query parameters of
         * the page URL.
         */
        fun newInstance(context: Context, url: String) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra(BUNDLE_URL, url)
            context.startActivity(intent)
        }

        fun newInstance(context: Context, share: Boolean, url: String) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra(BUNDLE_SHARE, share)
            intent.putExtra(BUNDLE_URL, url)
            context.startActivity(intent)
        }

        fun newInstance(context: Context, share: Boolean, url: String, title: String, content: String) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra(BUNDLE_SHARE, share)
            intent.putExtra(BUNDLE_URL, url)
            intent.putExtra(BUNDLE_TITLE, title)
            intent.putExtra(BUNDLE_CONTENT, content)
            context.startActivity(intent)
        }

        private const val BUNDLE_URL = "url"
        private const val BUNDLE_SHARE = "share"
        private const val BUNDLE_TITLE = "title"
        private const val BUNDLE_CONTENT = "content"
        /**
         * Scene selectors for shareToWeChat; any other value leaves req.scene unassigned.
         */
        private const val TYPE_WECHAT = 1
        private const val TYPE_FRIEND_CIRCLE = 2
        private const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"
        private const val QQ_APP_ID = "YOUR_QQ_APP_ID"
    }

    override fun bindLayout(): Int {
        return R.layout.activity_web_view
    }

    /**
     * The back icon works like onBackPressed: it steps back through page history first and
     * finishes only when none remains.
     */
    override fun initView() {
        if (mIsNeedShare) {
            img_share.visibility = View.VISIBLE
        }
        img_back.setOnClickListener {
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                finish()
            }
        }
        img_share.setOnClickListener {
            mShareDialog.show(supportFragmentManager, TAG)
        }
        initWebView()
        // When the extra is missing nothing is loaded.
        val url = intent.getStringExtra(BUNDLE_URL)
        if (url != null) {
            mCurrentUrl = url
            webView.loadUrl(mCurrentUrl)
        }
        mTencent = Tencent.createInstance(QQ_APP_ID, MyApplication.context)
    }

    /**
     * Reads mCurrentUrl, so it expects initView to have run first. For example, a URL ending in
     * "news?id=42" with a non-empty "Authorization" preference requests the state of id 42; with
     * no id or no token, no request is made.
     */
    override fun initData() {
        if (mIsNeedShare) {
            val id = Uri.parse(mCurrentUrl).getQueryParameter("id")
            if (id != null && !TextUtils.isEmpty(SharedPreferencesUtil.get("Authorization", ""))) {
                mViewModel.getIsFavorites(FavoritesViewModel.TYPE_NEWS, id)
            }
        }
        // Observers only update the dialog icon and skip null values. Add and cancel responses set
        // true or false whatever message they carry.
        mViewModel.isFavorites.observe(this,
            Observer<Boolean> { isFavorites ->
                if (isFavorites != null) {
                    mShareDialog.setFavorites(isFavorites)
                }
            })
        mViewModel.addFavorites.observe(this,
            Observer<String> { msg ->
                if (msg != null) {
                    mShareDialog.setFavorites(true)
                }
            })
        mViewModel.cancelFavorites.observe(this,
            Observer<String> { msg ->
                if (msg != null) {
                    mShareDialog.setFavorites(false)
                }
            })
    }

    private fun initWebView() {
        val settings = webView.settings
        // The mixed content mode setting exists only from Lollipop on; older versions keep their
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.displayZoomControls = false
        settings.builtInZoomControls = false
        settings.textZoom = 100
        // 开启 Application Caches 功能
        settings.setAppCacheEnabled(true)
        //设置缓存路径
        val appCacheDir = getDir("appcache", Context.MODE_PRIVATE)
        settings.setAppCachePath(appCacheDir.path)
        settings.allowFileAccess = true
        settings.loadsImagesAutomatically = true
        webView.webViewClient = object : WebViewClient() {
            // Returning true cancels the load here. The link opens in a new WebViewActivity with
            // sharing on but no title or content extras, so share text there comes from the new
            // URL's query. A null request is passed on as the string "null".
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // 关键代码：再次打开 webView 进行内部处理
                WebViewActivity.newInstance(mContext, true, request?.url.toString())
                return true
            }

            // Updating mCurrentUrl here makes later shares and favorite ids follow the page
            // actually shown, including after goBack.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                tv_web_title.text = view?.title
                //加载完毕拿到当前链接
                mCurrentUrl = url.toString()
            }
        }
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Only this request code is passed to the QQ SDK; other results get just the base handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // QQ share request code
        if (requestCode == 10103) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mShareListener)
        }
    }

    /**
     * 分享到微信
     */
    fun shareToWeChat(type: Int) {
        // The install check returns before any thread starts, so nothing is sent without the app.
        mIWXAPI.registerApp(WECHAT_APP_ID)
        if (!mIWXAPI.isWXAppInstalled) {
            ToastUtil.show(R.string.please_install_wechat)
            return
        }

        // A new thread keeps bitmap loading and PNG compression off the UI thread. Any exception
        // is printed and the share is dropped with no message to the user.
        Thread(Runnable {
            try {
                val webPage = WXWebpageObject()
                // Adds share=2 with the right separator: "page?id=7" becomes "page?id=7&share=2"
                // and "page" becomes "page?share=2". The QQ methods use the same rule.
                if (mCurrentUrl.contains("?")) {
                    webPage.webpageUrl = "$mCurrentUrl&share=2"
                } else {
                    webPage.webpageUrl = "$mCurrentUrl?share=2"
                }
                val wxMediaMessage = WXMediaMessage(webPage)
                wxMediaMessage.title = getShareTitle()
                wxMediaMessage.description = getShareContent()
                val thumbBmp = BitmapUtil.getBitmap(this, R.drawable.ic_app3)
                wxMediaMessage.thumbData = bmpToByteArray(thumbBmp)
                val req = SendMessageToWX.Req()
                // The current time in milliseconds, as a string, serves as the transaction tag.
                req.transaction = System.currentTimeMillis().toString()
                req.message = wxMediaMessage
                when (type) {
                    TYPE_WECHAT -> {
                        req.scene = SendMessageToWX.Req.WXSceneSession
                    }
                    TYPE_FRIEND_CIRCLE -> {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline
                    }
                }
                mIWXAPI.sendReq(req)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }).start()
    }

    /**
     * 将bitmap转变成byte数组
     * @param bmp bitmap
     */
    private fun bmpToByteArray(bmp: Bitmap): ByteArray {
        val output = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 100 has no effect. The bytes are copied out before
        // the stream is closed, and a failing close is only printed.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        val result = output.toByteArray()
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * 分享到QQ
     */
    fun shareToQQ() {
        // Reads mCurrentUrl at click time, on the UI thread. The image goes in as a single string
        // here but as a one-element string list for Qzone.
        val params = Bundle()
        params.putInt("req_type", 1)
        params.putString("title", getShareTitle())
        params.putString("summary", getShareContent())
        if (mCurrentUrl.contains("?")) {
            params.putString("targetUrl", "$mCurrentUrl&share=2")
        } else {
            params.putString("targetUrl", "$mCurrentUrl?share=2")
        }
        params.putString("imageUrl", "https://www.app.example/logo.png")
        mTencent?.shareToQQ(this, params, mShareListener)
    }

    /**
     * 分享到QQ空间
     */
    fun shareToQQZone() {
        val params = Bundle()
        params.putInt("req_type", 1)
        params.putString("title", getShareTitle())
        params.putString("summary", getShareContent())
        if (mCurrentUrl.contains("?")) {
            params.putString("targetUrl", "$mCurrentUrl&share=2")
        } else {
            params.putString("targetUrl", "$mCurrentUrl?share=2")
        }
        val arrayList = ArrayList<String>()
        arrayList.add("https://www.app.example/logo.png")
        params.putStringArrayList("imageUrl", arrayList)
        mTencent?.shareToQzone(this, params, mShareListener)
    }

    /**
     * A non-empty intent title wins; otherwise the titleUrl query parameter is used, and null
     * comes back if it is absent.
     */
    private fun getShareTitle(): String? {
        val uri = Uri.parse(mCurrentUrl)
        if (TextUtils.isEmpty(intent.getStringExtra(BUNDLE_TITLE))) {
            return uri.getQueryParameter("titleUrl")
        }
        return intent.getStringExtra(BUNDLE_TITLE)
    }

    /**
     * Uses the same fallback as the title, then trims to 100 characters: a 150-character text
     * keeps characters 0 to 99, and text of 100 or fewer is returned unchanged.
     */
    private fun getShareContent(): String? {
        val uri = Uri.parse(mCurrentUrl)
        val content: String?
        if (TextUtils.isEmpty(intent.getStringExtra(BUNDLE_CONTENT))) {
            content = uri.getQueryParameter("content")
        } else {
            content = intent.getStringExtra(BUNDLE_CONTENT)
        }
        if (content != null && content.length > 100) {
            return content.substring(0, 100)
        }
        return content
    }

    /**
     * The argument is the current state, so true sends a cancel and false sends an add. Without an
     * id query parameter nothing is sent and the dialog icon stays as it was.
     */
    fun setFavorites(isFavorites: Boolean) {
        val id = Uri.parse(mCurrentUrl).getQueryParameter("id")
        if (isFavorites) {
            if (id != null) {
                mViewModel.cancelFavorites(FavoritesViewModel.TYPE_NEWS, id)
            }
        } else {
            if (id != null) {
                mViewModel.addFavorites(FavoritesViewModel.TYPE_NEWS, id)
            }
        }
    }

    /**
     * Only errors are shown, as error code and message run together. Complete, warning and cancel
     * are ignored.
     */
    class MyQQShareListener : DefaultUiListener() {
        override fun onComplete(response: Any) {

        }

        override fun onWarning(code: Int) {

        }

        override fun onCancel() {

        }

        override fun onError(error: UiError) {
            ToastUtil.show("分享失败：${error.errorCode}${error.errorMessage}")
        }
    }

}
