package com.seldato.common.network

/**
 * 接口统一返回格式
 */
class BaseResponse<T>(val code: Int, val data: T?, val message: String?)
