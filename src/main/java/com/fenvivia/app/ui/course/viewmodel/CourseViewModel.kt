/*
 * Fetches the subject list for a type on the IO dispatcher and publishes it through
 * subjectNameListBean, with a localized recommend entry placed first; any non-200 response or
 * thrown error publishes null instead.
 */
package com.fenvivia.app.ui.course.viewmodel

import androidx.lifecycle.MutableLiveData
import com.seldato.common.base.BaseViewModel
import com.fenvivia.app.MyApplication
import com.fenvivia.app.R
import com.fenvivia.app.bean.course.GradeBean
import com.fenvivia.app.network.RetrofitHelper
import com.fenvivia.app.network.ThrowableDispose
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CourseViewModel : BaseViewModel() {
    var subjectNameListBean: MutableLiveData<MutableList<GradeBean>> = MutableLiveData()

    // 获取科目列表，并在首位插入“推荐”项
    fun getGradeList(type: String) {
        launch({
            val result = withContext(Dispatchers.IO) {
                RetrofitHelper.api.getSubjectNameList(type)
            }
 // Any code other than 200 publishes null, the same as a request failure.
 if (result.code == 200) {
                val list = result.data as ArrayList<GradeBean>
                list.add(
                    0, GradeBean().apply {
                        name = MyApplication.context.getString(R.string.recommend)
                    }
                )
                subjectNameListBean.value = list
            }else{
                subjectNameListBean.value = null
            }
        }, {
            ThrowableDispose.requestFailed(it)
            subjectNameListBean.value = null
        })
    }

}
