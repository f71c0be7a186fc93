/*
 * Loads the handout for a video id through RetrofitHelper on the IO dispatcher and publishes it in
 * handoutBean. A response code other than 200, or a thrown error after ThrowableDispose has
 * handled it, publishes null instead. Observers can therefore treat null as no handout available.
 */
package com.fenvivia.app.ui.study.videmodel

import androidx.lifecycle.MutableLiveData
import com.seldato.common.base.BaseViewModel
import com.fenvivia.app.bean.study.HandoutBean
import com.fenvivia.app.network.RetrofitHelper
import com.fenvivia.app.network.ThrowableDispose
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PdfViewModel : BaseViewModel(){


    val handoutBean = MutableLiveData<HandoutBean?>()


    fun getCoursePdf(videoId:String) {
        launch(
            {
                val result = withContext(Dispatchers.IO) {
                    RetrofitHelper.api.getCoursePdf(videoId)
                }
                if (result.code == 200){
                    handoutBean.value = result.data
                }else{
                    handoutBean.value = null
                }
            },
            {
                ThrowableDispose.requestFailed(it)
                handoutBean.value = null
            }
        )
    }


}
