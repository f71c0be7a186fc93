/*
 * Loads a course's preview video, its chapter list and whether it has been bought, and publishes
 * each result through its own LiveData. Each method starts a coroutine with the inherited launch
 * and runs the Retrofit call on Dispatchers.IO. It then sets its LiveData only when the response
 * code is 200. The three requests are independent, so they can be called in any order.
 */
package com.fenvivia.app.ui.course.viewmodel

import androidx.lifecycle.MutableLiveData
import com.seldato.common.base.BaseViewModel
import com.fenvivia.app.bean.course.ChapterBean
import com.fenvivia.app.bean.course.VideoBean
import com.fenvivia.app.network.RetrofitHelper
import com.fenvivia.app.network.ThrowableDispose
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CourseDetailViewModel : BaseViewModel() {
    var videoBean = MutableLiveData<VideoBean>()
    var chapterList = MutableLiveData<List<ChapterBean>>()
    var isBug = MutableLiveData<Boolean>()
    fun getPreVideo(id:String){
        launch({
            val responseBean = withContext(Dispatchers.IO) {
                RetrofitHelper.api.getPreVideo(id)
            }
            responseBean.apply {
                // Any other code leaves the previous value untouched, so observers get no update.
                if (responseBean.code == 200)
                    videoBean.value = data
            }
        }) {
            // The trailing lambda passes its argument to ThrowableDispose.requestFailed and
            // changes no LiveData.
            ThrowableDispose.requestFailed(it)
        }
    }
    fun getChapter(id:String){
        launch({
            val responseBean = withContext(Dispatchers.IO) {
                RetrofitHelper.api.getChapter(id)
            }
            responseBean.apply {
                if (responseBean.code == 200)
                    chapterList.value = data
            }
        }) {
            ThrowableDispose.requestFailed(it)
        }
    }

    fun getIsBuy(id:String){
        launch({
            val responseBean = withContext(Dispatchers.IO) {
                RetrofitHelper.api.getIsBuyCourse(id)
            }
            responseBean.apply {
                if (responseBean.code == 200)
                    isBug.value = data
            }
        }) {
            ThrowableDispose.requestFailed(it)
        }
    }
}
