/*
 * Fetches a teacher's preview video data by id on the IO dispatcher and publishes the result
 * through teacherBean for observers.
 */
package com.fenvivia.app.ui.course.viewmodel

import androidx.lifecycle.MutableLiveData
import com.seldato.common.base.BaseViewModel
import com.fenvivia.app.bean.course.TeacherBean
import com.fenvivia.app.network.RetrofitHelper
import com.fenvivia.app.network.ThrowableDispose
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TeacherViewModel : BaseViewModel() {
    var teacherBean: MutableLiveData<TeacherBean> = MutableLiveData()

    // 获取教师视频
    fun getTeacherPreVideo(id: String) {
        launch({
            val result = withContext(Dispatchers.IO) {
                RetrofitHelper.api.getTeacherPreVideo(id)
            }
            // Non-200 codes set nothing, so observers keep whatever TeacherBean was last posted.
            if (result.code == 200){
                teacherBean.value = result.data
            }
        },{
            // The error is only handed to ThrowableDispose; unlike CourseViewModel, no null is
            // posted.
            ThrowableDispose.requestFailed(it)
        })
    }
}
