/*
 * Shows a static about screen with a top bar whose back button finishes the activity, the app
 * version name read through AppInfoUtil, and two rows that each open a fixed web page in
 * WebViewActivity. initData does nothing, because the screen loads no data of its own.
 */
package com.fenvivia.app.ui.personal

import android.content.Context
import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView

import com.qmuiteam.qmui.widget.QMUITopBar
import com.seldato.common.base.BaseActivity
import com.seldato.common.utils.AppInfoUtil
import com.fenvivia.app.R
import com.fenvivia.app.ui.WebViewActivity

/**
 * @description 关于页面
 */
class AboutActivity : BaseActivity() {

    companion object {
        /**
         * Starts the screen from any Context and passes no extras, so the caller has nothing to
         * set up first.
         */
        fun newInstance(context: Context) {
            context.startActivity(Intent(context, AboutActivity::class.java))
        }
    }

    override fun bindLayout(): Int {
        return R.layout.activity_about
    }

    override fun initView() {
        findViewById<QMUITopBar>(R.id.topBar).addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<QMUITopBar>(R.id.topBar).setTitle(getString(R.string.about_fenvivia))
        // With zero insets and zero height, no divider line shows under the top bar.
        findViewById<QMUITopBar>(R.id.topBar).updateBottomDivider(0, 0, 0, R.color.color_transparent)
        //版本
        val tvAppVersion = findViewById<TextView>(R.id.tv_app_version)
        tvAppVersion.text = AppInfoUtil.getVersionName(this)
        //公司简介
        findViewById<LinearLayout>(R.id.ll_company_intro).setOnClickListener {
            WebViewActivity.newInstance(this, "https://www.vendor.example/about") }
        //加入我们
        findViewById<LinearLayout>(R.id.ll_join).setOnClickListener {
            WebViewActivity.newInstance(this, "https://www.vendor.example/joinus") }
    }

    override fun initData() {
    }
}
