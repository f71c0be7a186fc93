/*
 * Loads course pages, limited-time offers and banners from the API and publishes each result to
 * LiveData for observers. Every loader runs its Retrofit call on the IO dispatcher inside
 * BaseViewModel's launch. It then sets its LiveData to response.data when code is 200 and to null
 * otherwise. The second lambda given to launch passes the throwable to
 * ThrowableDispose.requestFailed and also sets null, so null stands for any kind of failure. The
 * recommend, subject and teacher loaders share courseList, so whichever response arrives last is
 * what observers see.
 */
package com.fenvivia.app.ui.course.viewmodel

import androidx.lifecycle.MutableLiveData
import com.seldato.common.base.BaseViewModel
import com.fenvivia.app.bean.base.BasePageBean
import com.fenvivia.app.bean.course.CourseBannerBean
import com.fenvivia.app.bean.course.CourseBean
import com.fenvivia.app.bean.course.LimitedTimeOfferBean
import com.fenvivia.app.network.RetrofitHelper
import com.fenvivia.app.network.ThrowableDispose
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CourseListViewModel: BaseViewModel() {
    /**
     * Shared by three loaders; it holds one page of courses, or null after a non-200 code or an
     * error.
     */
    var courseList = MutableLiveData<BasePageBean<CourseBean>?>()
    val offerCourseList = MutableLiveData<List<LimitedTimeOfferBean>?>()
    val banner = MutableLiveData<List<CourseBannerBean>?>()

    fun getRecommendList (pageNumber : Int) {
        launch({
            val response = withContext(Dispatchers.IO) {
                // isRecommend is fixed at 1, so only the page number varies between calls.
                RetrofitHelper.api.getRecommendList(isRecommend = 1,pageNum = pageNumber)
            }
            // LiveData.value must be set on the main thread, which is why the result is handed
            // back to Main before assigning.
            withContext(Dispatchers.Main) {
                if (response.code == 200) {
                    this@CourseListViewModel.courseList.value = response.data
                } else {
                    courseList.value = null
                }
            }
        }, {
            ThrowableDispose.requestFailed(it)
            courseList.value = null
        })
    }

    fun getSubjectList (type: String, pageNumber : Int) {
        launch({
            val response = withContext(Dispatchers.IO) {
                RetrofitHelper.api.getSubjectList(classifyId = type,pageNum = pageNumber)
            }
            withContext(Dispatchers.Main) {
                if (response.code == 200) {
                    this@CourseListViewModel.courseList.value = response.data
                } else {
                    courseList.value = null
                }
            }
        }, {
            ThrowableDispose.requestFailed(it)
            courseList.value = null
        })
    }

    fun getTeacherCourse (uuid: String?, pageNumber: Int) {
        launch({
            val response = withContext(Dispatchers.IO){
                // A null uuid makes !! throw here, before any request is sent.
                RetrofitHelper.api.getTeacherCourse(uuid = uuid!!, pageNum = pageNumber)
            }
            // Unlike the two loaders above, this assigns value without switching to Main, so it
            // runs on whatever dispatcher launch resumes on.
            if (response.code == 200) {
                this.courseList.value = response.data
            } else {
                this.courseList.value = null
            }
        }, {
            ThrowableDispose.requestFailed(it)
            this.courseList.value = null
        })
    }

    fun getLimitedTimeOffer () {
        launch({
            val response = withContext(Dispatchers.IO){
                RetrofitHelper.api.getLimitedTimeOffer()
            }
            if (response.code == 200) {
                offerCourseList.value = response.data
            } else {
                offerCourseList.value = null
            }
        }, {
            ThrowableDispose.requestFailed(it)
            offerCourseList.value = null
        })
    }

    fun getBanner(type: String?) {
        launch({
            val response = withContext(Dispatchers.IO) {
                RetrofitHelper.api.getCourseBanner(type = type!!)
            }
            if (response.code == 200) {
                banner.value = response.data
            } else {
                banner.value = null
            }
        }, {
            ThrowableDispose.requestFailed(it)
            banner.value = null
        })
    }
}
