package com.fenvivia.app

object Constants {

    /**
     * 接口地址：指向本机的后端（系统属性 fenvivia.base_url 可改）
     */
    var BASE_URL: String = System.getProperty("fenvivia.base_url") ?: "http://127.0.0.1:8080/"

    /**
     * 一键登录 SDK 的密钥（占位）
     */
    const val AUTH_SECRET = "AUTH_SECRET_PLACEHOLDER"

    /**
     * 当前登录用户的手机号
     */
    var mobile: String? = null
}
