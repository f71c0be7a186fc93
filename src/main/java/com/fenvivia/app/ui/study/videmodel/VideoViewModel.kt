/*
 * Fetches and pushes a user's watch time for one class video through the API, running each request
 * on the IO dispatcher inside BaseViewModel's launch. The fetch writes its result to
 * videoWatchTime, and the push posts an EventBus event when it succeeds.
 */
package com.fenvivia.app.ui.study.videmodel

import androidx.lifecycle.MutableLiveData
import com.seldato.common.base.BaseViewModel
import com.seldato.common.utils.EventBusUtil
import com.fenvivia.app.bean.study.VideoWatchTimeBean
import com.fenvivia.app.network.RetrofitHelper
import com.fenvivia.app.network.ThrowableDispose
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VideoViewModel : BaseViewModel() {


    /**
     * Observers get the response data on a 200 code, and null on any other code or on an
     * exception, so they must handle null.
     */
    var videoWatchTime= MutableLiveData<VideoWatchTimeBean>()


    /**
     * 获取听课时长
     */
    fun getVideoWatchTime(classId: String,videoId:String){
        launch(block = {
            val response = withContext(Dispatchers.IO) { RetrofitHelper.api.getVideoWatchTime(classId, videoId) }
            if (response.code == 200) {
                videoWatchTime.value = response.data
            } else  videoWatchTime.value=null
        }, error = {
            ThrowableDispose.requestFailed(it)
            videoWatchTime.value=null
        })
    }
    /**
     * 推送听课时长
     */
    fun pushVideoWatchTime(classId: String,videoId:String,studyTime:Int,lastPlayTime:Int){
        launch(block = {
            val response = withContext(Dispatchers.IO) { RetrofitHelper.api.pushVideoWatchTime(classId, videoId,studyTime,lastPlayTime) }
            if (response.code == 200) {
                // Event 260 has no payload and is posted only on a 200 code, so a failed push
                // leaves listeners unnotified.
                EventBusUtil.post(260, null)
            }
        }, error = {
            ThrowableDispose.requestFailed(it)
        })
    }


}
