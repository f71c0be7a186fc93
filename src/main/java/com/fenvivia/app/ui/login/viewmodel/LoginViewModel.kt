/*
 * Runs the login screen's network calls. Each public method starts a coroutine through the base
 * class's launch, builds a request (usually a LoginBean turned into JSON by Gson), runs the
 * Retrofit call on Dispatchers.IO, and publishes the outcome into LiveData fields once withContext
 * returns. The four login methods share userBean. On a 200 reply they save any returned token
 * under "Authorization" and then set userBean. On a non-200 reply or a thrown error they set it to
 * null. Password login relies on getPasswordVerificationCode having filled loginCode first.
 */
package com.fenvivia.app.ui.login.viewmodel

import android.util.Base64
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.seldato.common.base.BaseViewModel
import com.seldato.common.utils.AppInfoUtil
import com.seldato.common.utils.DeviceIdUtils
import com.seldato.common.utils.SharedPreferencesUtil
import com.seldato.common.utils.ToastUtil
import com.fenvivia.app.MyApplication
import com.fenvivia.app.R
import com.fenvivia.app.bean.login.LoginBean
import com.fenvivia.app.bean.login.UserBean
import com.fenvivia.app.bean.login.VerificationCodeBean
import com.fenvivia.app.network.RetrofitHelper
import com.fenvivia.app.network.ThrowableDispose
import com.fenvivia.app.utils.RSAUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import javax.crypto.Cipher

class LoginViewModel :BaseViewModel() {
    /**
     * Holds the latest login result. It is null after a non-200 reply, a thrown error, or a 200
     * reply with no data, so observers should treat null as a failed login.
     */
    var userBean = MutableLiveData<UserBean?>()
    /**
     * Set only by a successful sendVerificationCode call and left unchanged when that call fails.
     */
    var code = MutableLiveData<String?>()
    /**
     * Carries text for failed calls. loginByWeChat never sets it, and loginByClick sets it only
     * for non-200 replies, so those failures reach the user only through toasts.
     */
    var errorMessage = MutableLiveData<String>()
    /**
     * Written only by getPasswordVerificationCode, which sets null on any failure. loginByPassword
     * reads it for the challenge uuid.
     */
    var loginCode = MutableLiveData<VerificationCodeBean?>()
    /**
     * Logs in with an access token obtained before this call. Along with the device fields it
     * sends fixed outId and userType values.
     */
    fun loginByClick(accessToken: String) {
        launch(block = {
            val loginBean = LoginBean().apply {
                this.accessToken = accessToken
                // This field is set only in this method; the other logins leave it unset.
                outId = "outId"
                userType = "1"
                platform = "Android"
                device = AppInfoUtil.deviceInfo
                uuid = DeviceIdUtils.getDeviceId(MyApplication.context)
            }

            val loginRequestBody =
                RequestBody.create("application/json".toMediaTypeOrNull(), Gson().toJson(loginBean))


            val result = withContext(Dispatchers.IO) {
                RetrofitHelper.api.oneClickLogin(loginRequestBody)
            }
            if (result.code == 200) {
                val data = result.data
                // The token is stored before the user is published, so observers of userBean can
                // already send authorized requests. With no token, any earlier stored value stays.
                data?.token?.let { SharedPreferencesUtil.put("Authorization", it) }
                userBean.value = data
            } else {
                ToastUtil.show(R.string.login_failed)
                userBean.value = null
                errorMessage.value = result.message

            }

        }, error = {
            userBean.value = null

            val responseThrowable = ThrowableDispose.requestFailed(it)

            if (responseThrowable.code == 1114) {
                // Only a thrown error whose processed code is 1114 shows a toast. Any other thrown
                // error just clears userBean and shows no message.
                ToastUtil.show(ThrowableDispose.getResponseThrowable(it).messages)
            }
        })

    }

    /**
     * Asks the server to send a code to phone, which is passed directly rather than in a JSON
     * body.
     */
    fun sendVerificationCode(phone: String) {
        launch(block = {
            val result = withContext(Dispatchers.IO) {
                RetrofitHelper.api.sendVerificationCode(phone)
            }
            if (result.code == 200) {
                code.value = result.data
            } else {
                // A non-200 reply replaces the server's message with a local string resource.
                // Thrown errors below still use the processed error's message.
                errorMessage.value = MyApplication.context.getString(R.string.hint_code_error)
            }

        }, error = {
            errorMessage.value = ThrowableDispose.getResponseThrowable(it).messages
        })

    }

    /**
     * Logs in with the phone number and the code the user received. Unlike loginByClick, it shows
     * no toast on failure and relies only on errorMessage.
     */
    fun loginByCode(phone: String, code: String) {
        launch(block = {
            val loginBean = LoginBean()
            loginBean.mobile = phone
            loginBean.captcha = code
            loginBean.userType = "1"
            loginBean.platform = "Android"
            loginBean.device = AppInfoUtil.deviceInfo
            loginBean.uuid = DeviceIdUtils.getDeviceId(MyApplication.context)
            val loginRequestBody =
                RequestBody.create("application/json".toMediaTypeOrNull(), Gson().toJson(loginBean))
            val result = withContext(Dispatchers.IO) {
                // Same sequence as loginByClick: the call runs on IO, and the reply is handled
                // after withContext returns.
                RetrofitHelper.api.loginByCode(loginRequestBody)
            }
            if (result.code == 200) {
                val data = result.data
                data?.token?.let { SharedPreferencesUtil.put("Authorization", it) }
                userBean.value = data
            } else {
                userBean.value = null
                errorMessage.value = result.message
            }

        }, error = {
            userBean.value = null
            errorMessage.value = ThrowableDispose.getResponseThrowable(it).messages
        })

    }

    /**
     * Here code is the user's answer to the challenge from getPasswordVerificationCode, not an SMS
     * code. The password is encrypted before it is placed in the bean.
     */
    fun loginByPassword(phone: String, password: String, code: String) {
        launch(block = {
            // The password is sent RSA-encrypted with the server's public key and Base64-encoded
            val publicKey =
                RSAUtils.loadPublicKey("MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBANL378k3RiZHWx5AfJqdH9xRNBmD9wGD2iRe41HdTNF8RUhNnHit5NpMNtGL0NPTSSpPjjI1kJfVorRvaQerUgkCAwEAAQ==")

            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.ENCRYPT_MODE, publicKey)
            val encryptedBytes = cipher.doFinal(password.toByteArray(Charsets.UTF_8))
            val encodedPassword = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP)
            val loginBean = LoginBean().apply {
                // The phone number goes into username here, whereas loginByCode sends it as
                // mobile.
                username = phone
                this.password = encodedPassword
                // Links the typed code to the fetched challenge. If loginCode is still null, this
                // field is null, and Gson's default settings leave it out of the JSON.
                codeUuid = loginCode.value?.uuid
                this.code = code
                userType = "1"
                platform = "Android"
                device = AppInfoUtil.deviceInfo
                uuid = DeviceIdUtils.getDeviceId(MyApplication.context)
            }
            val loginRequestBody =
                RequestBody.create("application/json".toMediaTypeOrNull(), Gson().toJson(loginBean))
            val result = withContext(Dispatchers.IO) {
                RetrofitHelper.api.loginByPassword(loginRequestBody)
            }
            if (result.code == 200) {
                val data = result.data
                data?.token?.let { SharedPreferencesUtil.put("Authorization", it) }
                userBean.value = data
            } else {
                userBean.value = null
                errorMessage.value = result.message
            }

        }, error = {
            userBean.value = null
            errorMessage.value = ThrowableDispose.getResponseThrowable(it).messages
        })

    }

    /**
     * Sends only the given code and the common device fields; no phone number or password is
     * included.
     */
    fun loginByWeChat(code: String) {
        launch(block = {
            val loginBean = LoginBean().apply {
                this.code = code
                userType = "1"
                platform = "Android"
                device = AppInfoUtil.deviceInfo
                uuid = DeviceIdUtils.getDeviceId(MyApplication.context)
            }
            val loginRequestBody =
                RequestBody.create("application/json".toMediaTypeOrNull(), Gson().toJson(loginBean))
            val result = withContext(Dispatchers.IO) {
                RetrofitHelper.api.loginByWeChat(loginRequestBody)
            }
            if (result.code == 200) {
                val data = result.data
                data?.token?.let { SharedPreferencesUtil.put("Authorization", it) }
                userBean.value = data
            } else {
                // Failures here only show a toast or go through requestFailed. errorMessage is
                // never set by this method.
                ToastUtil.show(R.string.login_failed)
                userBean.value = null
            }

        }, error = {
            ThrowableDispose.requestFailed(it)
            userBean.value = null
        })
    }

    /**
     * Must finish before loginByPassword is called, because that method reads loginCode.value at
     * the time its coroutine runs.
     */
    fun getPasswordVerificationCode(){
        launch(block = {
            val result = withContext(Dispatchers.IO) {
                RetrofitHelper.api.getPasswordVerificationCode()
            }

            if (result.code == 200) {
                // Replaces any earlier challenge, so a code the user typed for an older challenge
                // will be paired with this new uuid.
                loginCode.value = result.data

            } else {
                loginCode.value = null
            }

        }, error = {
            ThrowableDispose.requestFailed(it)
            loginCode.value = null
        })

    }
}
