/*
 * Turns any failure from a network call into a ResponseThrowable that carries a display message
 * and a code. retrofitException sorts the throwable by its type and HTTP status.
 * getResponseThrowable and requestFailed then act on the resulting code: when it is -1 they clear
 * the stored Authorization value and open the one-key login screen, and for known server codes
 * they put in fixed text. The two entry points differ only in their fallback branch, where
 * requestFailed also shows the message as a toast.
 */
package com.fenvivia.app.network

import android.app.Activity
import android.text.TextUtils
import android.util.Log

import com.google.gson.JsonSyntaxException
import com.seldato.common.network.DataResultException
import com.seldato.common.utils.ActivityStackManager
import com.seldato.common.utils.SharedPreferencesUtil
import com.seldato.common.utils.ToastUtil
import com.fenvivia.app.ui.login.OneKeyLoginActivity

import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException

import retrofit2.HttpException

object ThrowableDispose {
    /**
     * Server-side business codes; ex.code can only hold one of them when the error is a
     * DataResultException, whose code retrofitException copies over.
     */
    const val DEVICE_ERROR = 1111//设备登录已满，请先删除其中一台再登录
    const val PASSWORD_ERROR = 1104//用户名或密码错误
    const val VERIFICATION_ERROR = 1106//验证码错误，请重新输入
    const val REGISTERED_ERROR = 1107//手机号已被注册
    const val UNREGISTERED_ERROR = 1108//手机号不存在，请先注册
    const val ADDRESS_MAX_ERROR = 1114//最多保存5个地址
    const val PHONE_BIND_ERROR = 1120//该手机号码已绑定其他用户
    /**
     * HTTP status values checked against HttpException.code(); only UNAUTHORIZED changes the
     * resulting code, which becomes -1.
     */
    private const val UNAUTHORIZED = 401
    private const val FORBIDDEN = 403
    private const val NOT_FOUND = 404
    private const val REQUEST_TIMEOUT = 408
    private const val INTERNAL_SERVER_ERROR = 500
    private const val BAD_GATEWAY = 502
    private const val SERVICE_UNAVAILABLE = 503
    private const val GATEWAY_TIMEOUT = 504

    /**
     * Keeps the original throwable as its cause; messages and code are mutable so that
     * retrofitException and both handlers can refine them after construction.
     */
    class ResponseThrowable(throwable: Throwable, var messages: String, var code: Int) : Exception(throwable)

    //根据异常类型转化为指定code与异常信息
    fun getResponseThrowable(throwable: Throwable): ResponseThrowable {
        /**
         * The object built here is the one returned, after the when below may have rewritten its
         * messages.
         */
        val ex = retrofitException(throwable)
        when (ex.code) {
            -1 -> { // HTTP 401，需重新登录
                // A code of -1 only comes from an HTTP 401, so the stored token is dropped; with
                // no current activity the login screen is not opened.
                SharedPreferencesUtil.remove("Authorization")
                val activity = ActivityStackManager.getInstance().currentActivity
                activity?.let {
                    OneKeyLoginActivity.newInstance(activity)
                }
            }

            PASSWORD_ERROR -> {
                ex.messages = "用户名或密码错误"
            }

            DEVICE_ERROR -> {
                ex.messages = "设备登录已满，请先删除其中一台再登录"
            }

            VERIFICATION_ERROR -> {
                ex.messages = "验证码错误，请重新输入"
            }

            REGISTERED_ERROR -> {
                ex.messages = "手机号已被注册"
            }

            UNREGISTERED_ERROR -> {
                ex.messages = "手机号不存在，请先注册"
            }

            // In this case messages keeps the server's text and a fixed toast is shown instead.
            ADDRESS_MAX_ERROR -> {
                ToastUtil.show("最多保存5个地址")
            }

            PHONE_BIND_ERROR -> {
                ex.messages = "该手机号码已绑定其他用户"
            }

            else -> {
                // Unmatched codes, such as 0 from a timeout, are only logged; an empty message, as
                // after cancellation, skips even the log.
                if (!TextUtils.isEmpty(ex.messages)) {
                    Log.e("ResponseThrowable", ex.messages!!)
                }
            }
        }

        return ex
    }

    /**
     * Uses the same mapping as getResponseThrowable, but its fallback branch also toasts the
     * message, so unmatched errors become visible to the user.
     */
    fun requestFailed(throwable: Throwable): ResponseThrowable {
        val ex = retrofitException(throwable)
        when (ex.code) {
            -1 -> { // HTTP 401，需重新登录
                SharedPreferencesUtil.remove("Authorization")
                val activity: Activity? = ActivityStackManager.getInstance().currentActivity
                activity?.let {
                    OneKeyLoginActivity.newInstance(activity)
                }

            }

            PASSWORD_ERROR -> {
                ex.messages = "用户名或密码错误"
            }

            DEVICE_ERROR -> {
                ex.messages = "设备登录已满，请先删除其中一台再登录"
            }

            VERIFICATION_ERROR -> {
                ex.messages = "验证码错误，请重新输入"
            }

            REGISTERED_ERROR -> {
                ex.messages = "手机号已被注册"
            }

            UNREGISTERED_ERROR -> {
                ex.messages = "手机号不存在，请先注册"
            }

            ADDRESS_MAX_ERROR -> {
                ToastUtil.show("最多保存5个地址")
            }

            PHONE_BIND_ERROR -> {
                ex.messages = "该手机号码已绑定其他用户"
            }

            else -> {
                if (!TextUtils.isEmpty(ex.messages)) {
                    Log.e("ResponseThrowable", ex.messages!!)
                    ToastUtil.show(ex.messages)
                }
            }
        }

        return ex
    }


    /**
     * Starts from code 0 and the text 网络错误, then sets the fields by the throwable's type. Branch
     * order matters: SocketTimeoutException and ConnectException are IOException subclasses and
     * would otherwise get the generic read/write text.
     */
    private fun retrofitException(e: Throwable): ResponseThrowable {
        val ex = ResponseThrowable(e, "网络错误", 0)
        when (e) {
            is HttpException -> {
                // Only 401 changes the code. For example, a 404 gives code 0 with the ERROR404
                // text, and an unlisted 418 falls through to ERROR0.
                when (e.code()) {
                    UNAUTHORIZED -> {
                        ex.messages = "ERROR401:未经授权访问"
                        ex.code = -1
                    }

                    FORBIDDEN -> ex.messages = "ERROR403:资源不可用"
                    NOT_FOUND -> ex.messages = "ERROR404:无法找到指定位置的资源"
                    REQUEST_TIMEOUT -> ex.messages = "ERROR408:请求超时"
                    BAD_GATEWAY -> ex.messages = "ERROR502:服务器返回应答非法"
                    INTERNAL_SERVER_ERROR -> ex.messages = "ERROR500:服务器发生错误"
                    SERVICE_UNAVAILABLE -> ex.messages = "ERROR503:网络错误"
                    GATEWAY_TIMEOUT -> ex.messages = "ERROR504:返回超时"
                    else -> ex.messages = "ERROR0:网络错误"
                }

                return ex
            }

            is SocketTimeoutException -> {
                ex.messages = "连接超时"
                return ex
            }

            is ConnectException -> {
                ex.messages = "无法连接到服务器，请检查网络连接是否正常"
                return ex
            }

            is DataResultException -> {
                // Copying the server code is what lets the handlers match PASSWORD_ERROR and the
                // other business codes; a null message becomes the text null.
                ex.code = e.code
                ex.messages = e.message.toString()
                return ex
            }

            is IOException -> {
                ex.messages = "读写错误: ${e.message}"
                return ex
            }

            is JsonSyntaxException -> {
                ex.messages = "返回数据解析错误"
                return ex
            }

            is CancellationException -> {  // 协程中取消异常，不要提示
                // An empty message makes both handlers skip logging and toasting.
                ex.messages = ""
                return ex
            }

            else -> {
                // Without a message the default text stays.
                e.message?.let { ex.messages = it }
                return ex
            }
        }

    }
}
