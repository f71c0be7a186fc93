/*
 * Loads news on the IO dispatcher, keeps only entries whose isRecommend is 1, and publishes them
 * through news. Observers receive null when the response has no result or the request fails.
 */
package com.fenvivia.app.ui.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.seldato.common.base.BaseViewModel
import com.fenvivia.app.bean.home.NewsBean
import com.fenvivia.app.network.RetrofitHelper
import com.fenvivia.app.network.ThrowableDispose
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HomeViewModel : BaseViewModel() {

    val news = MutableLiveData<MutableList<NewsBean.Result>>()

    fun getNews() {
       launch ({
           val data = withContext(Dispatchers.IO) { RetrofitHelper.api.getNews() }.data
           if (data?.result != null) {
               val mutableList = mutableListOf<NewsBean.Result>()
               data.result.forEach {
                   // Only the exact value 1 passes, so results flagged 1, 0, 1 yield a two-item
                   // list.
                   if (it.isRecommend == 1) {
                       mutableList.add(it)
                   }
               }
               news.value = mutableList
           } else {
               news.value = null
           }
        }, {
            ThrowableDispose.requestFailed(it)
            news.value = null
        })
    }


}
