/*
 * Loads the current user and the grade list, and updates the profile, publishing each result
 * through LiveData. Every method calls BaseViewModel.launch with a success block and an error
 * block. The Retrofit call runs on Dispatchers.IO, and the result is assigned back to LiveData in
 * the launching context. The file overload first uploads the image, then passes the returned data
 * into the JSON overload. Both overloads share updateUserInfo, where null means failure at either
 * step.
 */
package com.fenvivia.app.ui.personal.viewmodel

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.seldato.common.base.BaseViewModel
import com.fenvivia.app.bean.login.UserBean
import com.fenvivia.app.bean.personal.StudyGradeBean
import com.fenvivia.app.network.RetrofitHelper
import com.fenvivia.app.network.ThrowableDispose
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

class UserViewModel : BaseViewModel() {
    var userBean = MutableLiveData<UserBean>()
    var gradeList = MutableLiveData<List<StudyGradeBean>>()
    val updateUserInfo = MutableLiveData<UserBean>()

    fun getUserInfo() {
        launch(
            {
                val ret = withContext(Dispatchers.IO) {
                    RetrofitHelper.api.getUserInfo()
                }
                // Only code 200 counts as success. Any other code, or a thrown error, sets null,
                // so observers are notified of the failure and don't keep a stale user.
                if (ret.code == 200) {
                    userBean.value = ret.data
                } else {
                    userBean.value = null
                }
            },
            {
                ThrowableDispose.requestFailed(it)
                userBean.value = null
            }
        )

    }

    fun getGrade() {
        launch(
            {
                val ret = withContext(Dispatchers.IO) {
                    RetrofitHelper.api.getGrade()
                }
                // Unlike getUserInfo, a non-200 code or an error leaves gradeList untouched, so
                // observers get no callback.
                if (ret.code == 200) {
                    gradeList.value = ret.data
                }
            },
            {
                ThrowableDispose.requestFailed(it)
            }
        )

    }
    //上传用户信息
    fun updateUserInfo(imageFile: File, bean: UserBean) {
        // 创建一个请求体
        val requestBody: RequestBody = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), imageFile)
        // 创建一个表示图片文件的MultipartBody.Part对象
        val imagePart: MultipartBody.Part = MultipartBody.Part.createFormData("files", imageFile.name, requestBody)
        launch(
            {
                val ret = withContext(Dispatchers.IO) {
                    RetrofitHelper.api.uploadImage(imagePart)
                }
                if (ret.code == 200 && ret.data != null) {
                    ret.data?.let {
                        // This changes the caller's bean in place, so the new image value is part
                        // of the JSON sent by the overload below.
                        bean.image = it
                        // The profile update runs only after a successful upload with non-null
                        // data; otherwise updateUserInfo receives null.
                        updateUserInfo(bean)
                    }
                } else {
                    updateUserInfo.value = null
                }
            },
            {
                ThrowableDispose.requestFailed(it)
                updateUserInfo.value = null
            }
        )

    }

    fun updateUserInfo(bean: UserBean) {
        launch({
            // The whole bean is serialized with a new Gson instance on each call.
            val body = RequestBody.create(
                "application/json".toMediaTypeOrNull(),
                Gson().toJson(bean)
            )
            val ret = withContext(Dispatchers.IO) {
                RetrofitHelper.api.updateUserInfo(body)
            }
            if (ret.code == 200) {
                updateUserInfo.value = ret.data
            } else {
                updateUserInfo.value = null
            }
        }, {
            ThrowableDispose.requestFailed(it)
            updateUserInfo.value = null
        })
    }
}
