/*
 * Fetches ad data for the given phone type on the IO dispatcher and exposes it through adBean. It
 * writes null on a non-200 code or a failure, so observers receive null whenever no ad was
 * obtained.
 */
package com.fenvivia.app.ui.login.viewmodel

import androidx.lifecycle.MutableLiveData
import com.seldato.common.base.BaseViewModel
import com.fenvivia.app.bean.login.AdBean
import com.fenvivia.app.network.RetrofitHelper
import com.fenvivia.app.network.ThrowableDispose
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SplashViewModel: BaseViewModel() {

    var adBean = MutableLiveData<AdBean>()

    fun getAd(phoneType: String) {
        launch({
            val response = withContext(Dispatchers.IO) {
                RetrofitHelper.api.getAd(
                    phoneType,
                    "1"
                )
            }
            if (response.code==200){
                adBean.value = response.data
            }else{
                adBean.value = null
            }
        }, {
            // A failure clears the ad, the same outcome as a non-200 response.
            adBean.value = null
            ThrowableDispose.getResponseThrowable(it).messages
        })
    }
}
