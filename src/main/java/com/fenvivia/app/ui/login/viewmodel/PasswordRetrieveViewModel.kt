/*
 * Requests a password-retrieval SMS code and publishes the server's returned data through the code
 * LiveData for observers.
 */
package com.fenvivia.app.ui.login.viewmodel

import androidx.lifecycle.MutableLiveData
import com.seldato.common.base.BaseViewModel
import com.seldato.common.utils.ToastUtil
import com.fenvivia.app.R
import com.fenvivia.app.network.RetrofitHelper
import com.fenvivia.app.network.ThrowableDispose
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PasswordRetrieveViewModel : BaseViewModel() {
    var code = MutableLiveData<String>()

    /**
     * Send SMS
     */
    fun sendVerificationCode(phone: String) {
        launch({
            // The network call runs on the IO dispatcher, and its result is handled after
            // withContext returns.
            val baseEntity = withContext(Dispatchers.IO) {
                RetrofitHelper.api.sendRetrievePasswordCode(phone)
            }
            // Only status 200 updates code, and any other status shows an error toast.
            if (baseEntity.code == 200) {
                this@PasswordRetrieveViewModel.code.value = baseEntity.data
            } else {
                ToastUtil.show(R.string.hint_code_error)
            }
        }, {
            // Failures reaching this block go to ThrowableDispose.requestFailed.
            ThrowableDispose.requestFailed(it)
        })
    }
}
