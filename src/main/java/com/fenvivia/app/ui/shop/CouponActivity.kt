/*
 * Lists the user's coupons and lets them redeem a code; in selection mode it lets one usable
 * coupon be chosen and returns its id. The two newInstance entry points set either the "bundle_id"
 * or the "bundle_type" extra, and the lazy properties read those extras back. initView wires the
 * clicks: an item tap records the chosen id in mCouponId, and confirm returns that id to the
 * caller. initData asks CouponViewModel for data and observes its couponList and exchangeCoupon
 * LiveData. The loading dialog is shown before each request and dismissed in these observers.
 */
package com.fenvivia.app.ui.shop

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.aliyun.svideo.common.baseAdapter.BaseQuickAdapter
import com.aliyun.svideo.common.baseAdapter.BaseViewHolder
import com.seldato.common.base.BaseActivity
import com.seldato.common.utils.ToastUtil
import com.fenvivia.app.R
import com.fenvivia.app.adpter.CouponAdapter
import com.fenvivia.app.bean.shop.CouponBean
import com.fenvivia.app.ui.shop.viewmodel.CouponViewModel
import kotlinx.android.synthetic.main.activity_coupon.*

/**
 *  @description 优惠券界面
 */
class CouponActivity : BaseActivity() {
    // Null until a usable item is tapped, so confirm refuses to finish while nothing is chosen.
    private var mCouponId: String? = null


    // Read only in the showAll == false branches, so the showAll entry point, which sets no
    // "bundle_id", never triggers the non-null assertion.
    private val mClassId: String by lazy {
        intent.getStringExtra("bundle_id")!!
    }

    private val mViewModel: CouponViewModel by lazy {
        createViewModel(CouponViewModel::class)
    }

    private val mAdapter: CouponAdapter by lazy {
        CouponAdapter(null)
    }
    // True only through the second newInstance; the result-returning entry point leaves it at the
    // default false.
    private val showAll: Boolean by lazy{
        intent.getBooleanExtra("bundle_type", false)
    }

    companion object {
        fun newInstance(context: Activity, classId: String, requestCode: Int) {
            val intent = Intent(context, CouponActivity::class.java)
            intent.putExtra("bundle_id", classId)
            context.startActivityForResult(intent, requestCode)
        }
        fun newInstance(context: Context, showAll: Boolean) {
            val intent = Intent(context, CouponActivity::class.java)
            intent.putExtra("bundle_type", showAll)
            context.startActivity(intent)
        }
    }


    override fun bindLayout(): Int {
        return R.layout.activity_coupon
    }

    override fun initView() {
        topBar.addLeftBackImageButton().setOnClickListener(object:View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        topBar.setTitle(getString(R.string.coupon));
        //优惠券item点击
        mAdapter.setOnItemClickListener(object:BaseQuickAdapter.OnItemClickListener<Any, BaseViewHolder?> {
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any,*>,
                view: View?,
                position: Int
            ) {
                if (showAll) return //全部优惠券页面没有选中功能
                val list = adapter.data as List<CouponBean>
                // Coupons whose isUsable is anything other than 1 ignore taps and keep the current
                // selection.
                if (list[position].isUsable != 1) return
                //重置所选择的优惠券
                for (item in list) {
                    if (item.selected) {
                        item.selected = false
                    }
                }
                // For example, tapping position 2 after position 0 clears 0's flag and sets 2's,
                // and the full refresh redraws both rows.
                list[position].selected = true
                mCouponId = list[position].id.toString()
                mAdapter.notifyDataSetChanged()
            }
        })
        rv_coupon.layoutManager = LinearLayoutManager(this)
        rv_coupon.adapter = mAdapter
        //兑换优惠券
        tv_exchange_coupon.setOnClickListener(object:View.OnClickListener {
            override fun onClick(view: View) {
                if (TextUtils.isEmpty(edit_coupon_code.text)) {
                    ToastUtil.show(R.string.please_enter_coupon_code)
                    return
                }
                // Dismissed by the exchangeCoupon observer, whether or not the value it receives
                // is null.
                mLoadingDialog.show()
                mViewModel.exchangeCoupon(edit_coupon_code.text.toString())
            }
        })

        //选择优惠券
        btn_confirm.setOnClickListener(object:View.OnClickListener {
            override fun onClick(view: View) {
                if (TextUtils.isEmpty(mCouponId)) {
                    ToastUtil.show(R.string.please_select_coupon)
                    return
                }
                val intent = Intent()
                intent.putExtra("bundle_id", mCouponId)
                // The caller reads the coupon id as a String under "bundle_id" in its result
                // handler; RESULT_OK is set only here.
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
    }

    override fun initData() {
        mLoadingDialog.show()
        if (showAll){
            // Hidden before any data arrives; the couponList observer applies the visibility again
            // on every update.
            btn_confirm.visibility = View.GONE
            mViewModel.getAllCoupon()
        }else{
            mViewModel.getCouponList(mClassId)
        }
        //优惠券列表
        mViewModel.couponList.observe(this, object : Observer<List<CouponBean>> {
            override fun onChanged(list: List<CouponBean>?) {
                mLoadingDialog.dismiss()
                if (list != null) {
                    mAdapter.setNewData(list)
                }
                if (showAll){
                    btn_confirm.visibility = View.GONE
                }else{
                    btn_confirm.visibility = View.VISIBLE
                }
                mAdapter.setEmptyView(R.layout.layout_empty_coupon, rv_coupon)
            }
        })

        //兑换优惠券
        mViewModel.exchangeCoupon.observe(this, object : Observer<String?> {
            override fun onChanged(s: String?) {
                mLoadingDialog.dismiss()
                // A non-null value clears the input and reloads the list this screen shows, so a
                // redeemed coupon appears; on null the code stays in the field for another try.
                if (s != null) {
                    edit_coupon_code.text.clear()
                    if (showAll) {
                        mViewModel.getAllCoupon()
                    } else {
                        mViewModel.getCouponList(mClassId)
                    }
                }
            }
        })
    }

}
