/*
 * Loads coupon lists and redeems coupon codes over the network, running each request on the IO
 * dispatcher and then publishing the result to LiveData. Both list loaders write to the shared
 * couponList, while redemption results go to exchangeCoupon. A non-200 code or a failure clears
 * the observed value to null, and failures are also passed to ThrowableDispose.
 */
package com.fenvivia.app.ui.shop.viewmodel

import androidx.lifecycle.MutableLiveData
import com.seldato.common.base.BaseViewModel
import com.seldato.common.utils.ToastUtil
import com.fenvivia.app.bean.shop.CouponBean
import com.fenvivia.app.network.RetrofitHelper
import com.fenvivia.app.network.ThrowableDispose
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CouponViewModel : BaseViewModel() {


    /**
     * Shared by getCouponList and getAllCoupon, so whichever response is assigned last is what
     * observers see; null means the request failed.
     */
    var couponList = MutableLiveData<List<CouponBean>>()
    /**
     * 商品优惠券列表
     */
    fun getCouponList(classId: String) {
        launch({

            val response = withContext(Dispatchers.IO) {
                RetrofitHelper.api.getProductCouponList(classId)
            }
            if (response.code == 200) {
                couponList.value = response.data
            } else
                couponList.value = null
        }, {
            ThrowableDispose.requestFailed(it)
            couponList.value = null
        })
    }

    /**
     * Holds the data returned by a successful exchange and is null otherwise.
     */
    var exchangeCoupon = MutableLiveData<String>()
    /**
     * 获取优惠券
     */
    fun getAllCoupon() {
        launch({

            val response = withContext(Dispatchers.IO) {
                RetrofitHelper.api.getCouponList()
            }
            if (response.code == 200) {
                val data = response.data
                if (data != null) {
                    val list: MutableList<CouponBean> = mutableListOf()
                    data.forEach {
                        // Keeps only coupons with isUsable equal to 1; for example, flags 1, 0, 1
                        // post two coupons.
                        if (it.isUsable == 1) {
                            list.add(it)
                        }
                    }
                    couponList.value = list
                } else
                    couponList.value = null
            } else
                couponList.value = null
        }, {
            ThrowableDispose.requestFailed(it)
            couponList.value = null
        })
    }

    /**
     * 兑换优惠券
     */
    fun exchangeCoupon(code: String) {
        launch({

            val response = withContext(Dispatchers.IO) {
                RetrofitHelper.api.exchangeCoupon(code)
            }
            if (response.code == 200) {
                exchangeCoupon.value = response.data
            } else {
                exchangeCoupon.value = null
                // On a non-200 code, the response data is shown to the user as the message text.
                ToastUtil.show(response.data.toString())
            }
        }, {
            ThrowableDispose.requestFailed(it)
            exchangeCoupon.value = null
        })
    }
}
