/*
 * Runs the two network steps of a phone-number change: sending a code to the new number, then
 * submitting the old number, new number and code. Each call runs on the IO dispatcher inside
 * launch, which also takes a failure handler. Observers get the results through LiveData. Success
 * posts a value, while a non-200 code or a thrown error posts null and sets errorMessage.
 */
package com.fenvivia.app.ui.personal.viewmodel

import androidx.lifecycle.MutableLiveData
import com.seldato.common.base.BaseViewModel
import com.fenvivia.app.MyApplication
import com.fenvivia.app.R
import com.fenvivia.app.network.RetrofitHelper
import com.fenvivia.app.network.ThrowableDispose
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChangePhoneViewModel : BaseViewModel() {

    val getCode = MutableLiveData<Int>()
    val changePhone = MutableLiveData<Any>()

    var errorMessage = MutableLiveData<String>()

    fun sendVerificationCode(phone: String) {
        launch({
            val result = withContext(Dispatchers.IO) {
                RetrofitHelper.api.getNewPhoneCode(phone)
            }
            // Only code 200 counts as sent; any other code posts null to getCode, with the server's
            // message as the error text.
            if (result.code == 200) {
                getCode.value = result.code
            } else {
                getCode.value = null
                errorMessage.value = result.message
            }
        },
            {
                errorMessage.value = ThrowableDispose.getResponseThrowable(it).messages
                getCode.value = null
            })
    }

    fun changePhone(oldMobile:String?,mobile: String?, captcha: String) {
        launch({
            val result = withContext(Dispatchers.IO) {
                // Both numbers must be non-null, because the !! operator throws otherwise.
                RetrofitHelper.api.changePhone(oldMobile!!, mobile!!, captcha)
            }
            if (result.code == 200) {
                result.data
                // On success this posts a localized confirmation string, not the response data.
                changePhone.value = MyApplication.context!!.getString(R.string.change_successful)
            } else {
                // The server message is appended to the localized failure text, and orEmpty makes
                // a null message add nothing.
                errorMessage.value = MyApplication.context!!.getString(R.string.change_failure) + result.message.orEmpty()
                changePhone.value = null
            }

        },
            {
                changePhone.value = null
                errorMessage.value = ThrowableDispose.getResponseThrowable(it).messages
            })
    }
}
