/*
 * Fetches the commodity page on the IO dispatcher and publishes its data through commodityList.
 * Observers receive null when the response code isn't 200 or the request throws.
 */
package com.fenvivia.app.ui.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.seldato.common.base.BaseViewModel
import com.fenvivia.app.bean.base.BasePageBean
import com.fenvivia.app.bean.shop.CommodityBean
import com.fenvivia.app.network.RetrofitHelper
import com.fenvivia.app.network.ThrowableDispose
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MallViewModel : BaseViewModel() {

    val commodityList = MutableLiveData<BasePageBean<CommodityBean>>()

    fun getCommodityList() {
        launch({
            val response = withContext(Dispatchers.IO) { RetrofitHelper.api.getCommodityList() }
            // Any other code, including other 2xx values, sets the list to null.
            if (response.code == 200) {
                commodityList.value = response.data
            } else {
                commodityList.value = null
            }
        }, {
            ThrowableDispose.requestFailed(it)
            commodityList.value = null
        })
    }
}
