/*
 * Searches courses by keyword on the IO dispatcher and publishes the page of results through
 * searchResult. A non-200 code or a failure sets it to null, so observers must treat null as no
 * results.
 */
package com.fenvivia.app.ui.home.viewmodel

import androidx.lifecycle.MutableLiveData
import com.seldato.common.base.BaseViewModel
import com.fenvivia.app.bean.base.BasePageBean
import com.fenvivia.app.bean.course.CourseBean
import com.fenvivia.app.network.RetrofitHelper
import com.fenvivia.app.network.ThrowableDispose
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SearchViewModel : BaseViewModel() {

    val searchResult = MutableLiveData<BasePageBean<CourseBean>>()

    fun search(word:String){
        launch({
            val response = withContext(Dispatchers.IO) {
                RetrofitHelper.api.search(
                    word
                )
            }
            // Only code 200 counts as success; any other code clears the value instead of keeping
            // the previous search's results.
            if (response.code==200){
                searchResult.value = response.data
            }else{
                searchResult.value = null
            }

        }, {
            ThrowableDispose.requestFailed(it)
            searchResult.value = null
        })
    }
}
