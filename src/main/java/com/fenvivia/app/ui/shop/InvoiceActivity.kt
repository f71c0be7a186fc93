/*
 * Shows the invoice screen: a top bar whose back button finishes the activity and whose bottom
 * divider is set with zero insets and height and a transparent color, while initData loads
 * nothing.
 */
package com.fenvivia.app.ui.shop

import android.content.Context
import android.content.Intent
import com.qmuiteam.qmui.widget.QMUITopBar
import com.seldato.common.base.BaseActivity
import com.fenvivia.app.R

class InvoiceActivity : BaseActivity() {

    override fun initView() {
        findViewById<QMUITopBar>(R.id.topBar).addLeftBackImageButton().setOnClickListener {
            finish()
        }
        findViewById<QMUITopBar>(R.id.topBar).updateBottomDivider(0, 0, 0, R.color.color_transparent)
    }

    override fun bindLayout(): Int {
        return R.layout.activity_invoice
    }

    override fun initData() {
    }

    companion object {
        /**
         * Starts this activity from the given context with an intent that carries no extras, so
         * the screen takes no input.
         */
        fun newInstance(context: Context) {
            val intent = Intent(context, InvoiceActivity::class.java)
            context.startActivity(intent)
        }
    }
}
