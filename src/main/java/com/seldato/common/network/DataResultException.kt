package com.seldato.common.network

import java.io.IOException

/**
 * 业务错误：接口返回的 code 不是 2xx
 */
class DataResultException(val code: Int, override val message: String) : IOException(message)
