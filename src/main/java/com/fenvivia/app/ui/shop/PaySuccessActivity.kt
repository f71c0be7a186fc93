/*
 * Shows a payment confirmation screen whose price text and two buttons depend on a type read from
 * the launching intent. Callers start it through a companion launcher, which writes the extras
 * that initView later reads. Each button opens another screen and then finishes this one, so the
 * confirmation is not left on the back stack.
 */
package com.fenvivia.app.ui.shop

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.seldato.common.base.BaseActivity
import com.fenvivia.app.R
import com.fenvivia.app.ui.MainActivity
import com.fenvivia.app.ui.home.MallActivity
import com.fenvivia.app.ui.study.StudyDetailActivity

class PaySuccessActivity:BaseActivity() {
    companion object {
        const val TYPE_COURSE= 1
        const val TYPE_COMMODITY = 2
        /**
         * Course launcher; the class id lets the view-courses button open that course's detail
         * screen.
         */
        fun newInstance(context: Context, type:Int,classId:String,price:String) {
            val intent = Intent(context, PaySuccessActivity::class.java)
            intent.putExtra("bundle_type", type)
            intent.putExtra("bundle_id",classId)
            intent.putExtra("bundle_value",price)
            context.startActivity(intent)
        }

        /**
         * Writes no id, so a TYPE_COURSE launch from here makes the view-courses button only close
         * this screen.
         */
        fun newInstance(context: Context,type: Int,price: String) {
            val intent = Intent(context, PaySuccessActivity::class.java)
            intent.putExtra("bundle_type", type)
            intent.putExtra("bundle_value",price)
            context.startActivity(intent)
        }
    }
    /**
     * Defaults to TYPE_COMMODITY when the extra is absent; any value other than 1 or 2 leaves both
     * buttons with their layout text and no click handlers.
     */
    private val mType : Int by lazy {
        intent.getIntExtra("bundle_type", TYPE_COMMODITY)
    }

    override fun bindLayout(): Int {
        return R.layout.activity_pay_success
    }

    override fun initData() {

    }

    override fun initView() {
        // The price string is shown as passed, with no formatting here.
        findViewById<TextView>(R.id.tv_price).text = intent.getStringExtra("bundle_value")
        if(mType==TYPE_COURSE){
            findViewById<QMUIRoundButton>(R.id.btn_view_order).text = getString(R.string.view_courses)
            findViewById<QMUIRoundButton>(R.id.btn_continue_choose).text = getString(R.string.continue_choose_courses)
            findViewById<QMUIRoundButton>(R.id.btn_view_order).setOnClickListener {
                // Without an id the detail screen is skipped, but finish below still runs.
                intent.getStringExtra("bundle_id")?.let {
                    StudyDetailActivity.newInstance(this, it)
                }
                finish()
            }
            findViewById<QMUIRoundButton>(R.id.btn_continue_choose).setOnClickListener {
                MainActivity.newInstance(this)
                finish()
            }
        }else if (mType== TYPE_COMMODITY){
            findViewById<QMUIRoundButton>(R.id.btn_view_order).text = getString(R.string.check_order)
            findViewById<QMUIRoundButton>(R.id.btn_continue_choose).text = getString(R.string.continue_buying)
            findViewById<QMUIRoundButton>(R.id.btn_view_order).setOnClickListener {
                OrderActivity.newInstance(this)
                finish()
            }
            findViewById<QMUIRoundButton>(R.id.btn_continue_choose).setOnClickListener {
                MallActivity.newInstance(this)
                finish()
            }
        }
    }
}
