/*
 * Submits user feedback: each image path is uploaded in turn, the returned values are joined into
 * a comma-separated string, and that string is sent with the type and description. Observers learn
 * the outcome through feedback. The upload stage must finish before the submit stage starts,
 * because images and uploadError are shared between the two stages.
 */
package com.fenvivia.app.ui.personal.viewmodel

import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.seldato.common.base.BaseViewModel
import com.seldato.common.utils.ToastUtil
import com.fenvivia.app.R
import com.fenvivia.app.network.RetrofitHelper
import com.fenvivia.app.network.ThrowableDispose
import java.io.File
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

class FeedbackViewModel : BaseViewModel() {
    /**
     * Holds 200 on success and null on any failure; no other value is ever set.
     */
    val feedback = MutableLiveData<Any>()
    fun commitFeedback(
        type: String,
        description: String,
        imageList: ArrayList<String>
    ) {
        var images=""
        // Holds the exception that ended the upload loop. The try wraps the whole loop, so once
        // one image fails, the images after it are not sent.
        var uploadError: Exception? = null
        GlobalScope.launch {
           if(imageList.isNotEmpty()) {
               // Upload each image and join the returned values into a comma-separated string
               withContext(Dispatchers.IO) {
                   try {
                       for (imagePath in imageList) {
                           val file = File(imagePath)
                           val mediaType: MediaType? = "multipart/form-data".toMediaTypeOrNull()
                           val requestFile: RequestBody = RequestBody.create(mediaType, file)
                           val filePart: MultipartBody.Part =
                               MultipartBody.Part.createFormData("files", file.name, requestFile)
                           withContext(Dispatchers.IO) {
                               val imgResponse = RetrofitHelper.api.uploadImage(filePart)
                               // A non-200 code or null data skips that image without any error.
                               // With three uploads where the second returns 500, images ends up
                               // as "a,c".
                               if (imgResponse.code == 200) {
                                   imgResponse.data?.apply {
                                       // The first value is taken as it is, so the string never
                                       // starts with a comma.
                                       if (TextUtils.isEmpty(images)) {
                                           images = this
                                       } else {
                                           images += ",${this}"
                                       }
                                   }
                               }
                           }
                       }
                   } catch (e: Exception) {
                       Log.e("LogUtil", e.message.toString())
                       uploadError = e
                   }
               }
           }
            // This runs only after the upload block returns, so images is final here; it stays
            // empty when the list is empty or no upload returned a value. An upload that throws
            // fails the feedback instead.
            launch({
                uploadError?.let { throw it }
                val response = withContext(Dispatchers.IO){ RetrofitHelper.api.commitFeedback(type, description, images) }
                if (response.code == 200) {
                    response.data
                    ToastUtil.show(R.string.feedback_submitted_successfully)
                    feedback.value = 200
                } else {
                    // A non-200 reply posts null and shows no toast.
                    feedback.value = null
                }
            }, {
                // Errors from the first block, such as a rethrown upload error, reach here, and
                // null is posted so that observers still get a result.
                ThrowableDispose.requestFailed(it)
                feedback.value = null
            })
        }
    }
}
