/*
 * Asks the API to cancel the account and reports the outcome through one LiveData: a localized
 * success message when the response code is 200, and null on any other code or thrown error.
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

class AccountViewModel : BaseViewModel() {
    var cancellationAccount = MutableLiveData<Any?>()
    fun cancellationAccount() {
        launch({
            // The request runs on the IO dispatcher, and the assignments after it run back in the
            // launch block's context.
            val dataObj = withContext(Dispatchers.IO) { RetrofitHelper.api.cancellationAccount() }
            if (dataObj.code == 200){
                dataObj.data
                cancellationAccount.value = MyApplication.context.getString(R.string.cancellation_successful)
            }else cancellationAccount.value = null
        }, error =  {
            ThrowableDispose.requestFailed(it)
            cancellationAccount.value = null
        })
    }
}
