/*
 * Backs the study screen with two independent requests: the user's study time and the
 * purchased-course list. Each one runs the API on Dispatchers.IO inside BaseViewModel's launch and
 * writes only its own LiveData, so they can be called in any order. Non-200 responses and
 * exceptions both publish null.
 */
package com.fenvivia.app.ui.study.videmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.seldato.common.base.BaseViewModel
import com.fenvivia.app.bean.study.PurchasedCourseBean
import com.fenvivia.app.bean.study.StudyTimeBean
import com.fenvivia.app.network.RetrofitHelper
import com.fenvivia.app.network.ThrowableDispose
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StudyViewModel : BaseViewModel() {

    //学习时长
    var studyTime = MutableLiveData<StudyTimeBean>()
    //已购课程
    var purchasedCourse = MutableLiveData<List<PurchasedCourseBean>>()

    fun getStudyTime() {
        launch({
            val response = withContext(Dispatchers.IO) {
                RetrofitHelper.api.getStudyTime()
            }
            if (response.code == 200) {
                studyTime.value = response.data
            } else {
                studyTime.value = null
            }
        }, { e ->
            ThrowableDispose.requestFailed(e)
            studyTime.value = null
        })
    }

    fun getPurchasedCourses() {
        launch({
            val response = withContext(Dispatchers.IO) {
                RetrofitHelper.api.getPurchasedCourses()
            }
            if (response.code == 200) {
                response.data
                    ?.forEach {
                        // A null or empty progress becomes "0" in place before publishing. For
                        // example, "" turns into "0" while "35" is kept. A null data list skips
                        // this loop and is published as null.
                        if(TextUtils.isEmpty(it.progress)){
                            it.progress = "0"
                        }
                    }
                purchasedCourse.value = response.data
            } else {
                purchasedCourse.value = null
            }
        }, { e ->
            ThrowableDispose.requestFailed(e)
            purchasedCourse.value = null
        })
    }

}
