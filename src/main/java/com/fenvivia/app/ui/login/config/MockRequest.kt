/*
 * Returns the part of the token after its last '-', or the whole token when there is none; "a-b-c"
 * gives "c".
 */
package com.fenvivia.app.ui.login.config

/**
 * 模拟应用服务端用token换取手机号（结果未被使用，登录请求直接携带token）
 */
object MockRequest {
    fun getPhoneNumber(token: String): String {
        return token.substringAfterLast('-')
    }
}
