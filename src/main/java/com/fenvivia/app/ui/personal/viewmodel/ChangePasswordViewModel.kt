/*
 * Handles a password change flow with two network calls: one requests a verification code for a
 * phone number, and the other submits the new password. The password is RSA-encrypted with a fixed
 * public key and sent with the mobile number and captcha as JSON. Outcomes reach observers through
 * three LiveData fields, and failures post a message to errorMessage.
 */
package com.fenvivia.app.ui.personal.viewmodel

import android.util.Base64
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.seldato.common.base.BaseViewModel
import com.seldato.common.utils.ToastUtil
import com.fenvivia.app.R
import com.fenvivia.app.bean.personal.ChangePasswordBean
import com.fenvivia.app.network.RetrofitHelper
import com.fenvivia.app.network.ThrowableDispose
import com.fenvivia.app.utils.RSAUtils
import javax.crypto.Cipher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

class ChangePasswordViewModel : BaseViewModel() {

    /**
     * Holds 200 on success and null on any failure, so observers tell the outcomes apart by null.
     */
    val changePassword: MutableLiveData<Int> = MutableLiveData()
    val verificationCode: MutableLiveData<Any> = MutableLiveData()
    val errorMessage: MutableLiveData<String> = MutableLiveData()

    /**
     * A non-200 code only shows a toast, leaving errorMessage unchanged; thrown errors go through
     * getResponseThrowable into errorMessage.
     */
    fun sendVerificationCode(phone: String){
        launch({
            // The request runs on the IO dispatcher, and the LiveData assignments after it run
            // back on the launch context.
            val result= withContext(Dispatchers.IO) {
                RetrofitHelper.api.getChangePasswordCode(phone)
            }
            if (result.code == 200) {
                verificationCode.value = result.code
            } else {
                ToastUtil.show(R.string.hint_code_error)
            }
        },{
            val responseThrowable = ThrowableDispose.getResponseThrowable(it)
            errorMessage.value = responseThrowable.messages
        })
    }

    fun changePassword(mobile:String,password:String,captcha:String){
        launch({
            //公钥
            var publicKey = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBANL378k3RiZHWx5AfJqdH9xRNBmD9wGD2iRe41HdTNF8RUhNnHit5NpMNtGL0NPTSSpPjjI1kJfVorRvaQerUgkCAwEAAQ=="
            //rsa公钥加密
            var publicKeyParam = RSAUtils.loadPublicKey(publicKey)
            //加密的时候选择RSA/ECB/PKCS1Padding
            var cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.ENCRYPT_MODE, publicKeyParam)
            // The UTF-8 password bytes are encrypted, then Base64-encoded with NO_WRAP, so the
            // ciphertext string has no line breaks inside the JSON.
            var base64EncodedData = Base64.encodeToString(
                cipher.doFinal(
                    password.toByteArray(charset("utf-8"))
                ), Base64.NO_WRAP
            )
            val bean = ChangePasswordBean()
            bean.mobile = mobile
            bean.password = base64EncodedData
            bean.captcha = captcha
            var body: RequestBody =
                RequestBody.create("application/json".toMediaTypeOrNull(), Gson().toJson(bean))
            val result = withContext(Dispatchers.IO) {
                RetrofitHelper.api.changePassword(body)
            }
            if (result.code == 200) {
                changePassword.value = result.code
            }else{
                changePassword.value = null
                errorMessage.value = result.message
            }
        },{
            // This exception path uses requestFailed, unlike sendVerificationCode, and also resets
            // changePassword to null.
            val responseThrowable = ThrowableDispose.requestFailed(it)
            changePassword.value = null
            errorMessage.value = responseThrowable.messages
        })
    }

}
