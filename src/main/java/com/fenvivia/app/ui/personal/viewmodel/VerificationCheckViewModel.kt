/*
 * Drives a two-step check of the old phone number: first request a code, then submit it. Each
 * method runs its request through withContext(Dispatchers.IO) inside launch, then posts 200 to its
 * own LiveData on success, or null there plus a message in the shared errorMessage on failure.
 */
package com.fenvivia.app.ui.personal.viewmodel

import androidx.lifecycle.MutableLiveData
import com.seldato.common.base.BaseViewModel
import com.fenvivia.app.network.RetrofitHelper
import com.fenvivia.app.network.ThrowableDispose
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

//验证旧手机ViewModel
class VerificationCheckViewModel : BaseViewModel() {
    //切换绑定手机发送验证码
    val  verificationCode=MutableLiveData<Int>()
    //切换手机校验验证码
    val checkPhone=MutableLiveData<Any>()


       //异常
    var errorMessage=MutableLiveData<String>()


    /**
     * A server reply other than 200 and a thrown exception both end with the same
     * null-plus-message result.
     */
    fun sendChangePhoneCode(phone:String) {

        launch(block = {
           val result= withContext(Dispatchers.IO){
                RetrofitHelper.api.getOldPhoneCode(phone)
            }
            if (result.code==200){
                // The posted value is always 200, so a non-null value alone signals success.
                verificationCode.value = result.code
            }else{
                // Null marks failure, and the error text is the server's message.
                verificationCode.value = null
                errorMessage.value = result.message
            }

        }, error = {
            verificationCode.value = null
            errorMessage.value = ThrowableDispose.getResponseThrowable(it).messages

        })



    }

    //验证旧手机验证码
    fun checkPhone(phone: String,code:String){
        launch(block = {
            val result=withContext(Dispatchers.IO){
                // The code is submitted together with the phone it was sent to.
                RetrofitHelper.api.checkPhone(phone,code)
            }
            if (result.code==200){
                checkPhone.value = result.code
            }else{
                checkPhone.value = null
                errorMessage.value = result.message
            }
        }, error = {
            errorMessage.value = ThrowableDispose.getResponseThrowable(it).messages
            checkPhone.value = null
        })
    }







}
