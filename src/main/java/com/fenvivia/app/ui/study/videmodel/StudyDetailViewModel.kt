/*
 * Loads one course's detail by id and publishes it through courseDetail for observers. The API
 * call runs on Dispatchers.IO inside BaseViewModel's launch.
 */
package com.fenvivia.app.ui.study.videmodel

import androidx.lifecycle.MutableLiveData
import com.seldato.common.base.BaseViewModel
import com.fenvivia.app.bean.course.ChapterBean
import com.fenvivia.app.bean.study.StudyDetailBean
import com.fenvivia.app.network.RetrofitHelper
import com.fenvivia.app.network.ThrowableDispose
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StudyDetailViewModel : BaseViewModel() {

    //课程详情
    var courseDetail = MutableLiveData<StudyDetailBean>()
    //章节列表
    var chapterList = MutableLiveData<List<ChapterBean>>()

    fun getCourseDetail(id: String) {
        launch({
            val response = withContext(Dispatchers.IO) {
                RetrofitHelper.api.getMyCourseDetail(id)
            }
            // Only code 200 publishes data. Any other code, or an exception passed to the error
            // lambda, sets null, so observers get an update either way and must handle null.
            if (response.code == 200) {
                courseDetail.value = response.data
            } else {
                courseDetail.value = null
            }
        }, { e ->
            ThrowableDispose.requestFailed(e)
            courseDetail.value = null
        })
    }

}
