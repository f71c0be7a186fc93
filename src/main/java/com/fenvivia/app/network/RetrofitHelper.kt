/*
 * Exposes an ApiService built by RetrofitConfig.createApi against Constants.BASE_URL, and the
 * getter calls createApi again on each read of api.
 */
package com.fenvivia.app.network

import com.seldato.common.network.RetrofitConfig
import com.fenvivia.app.Constants

object RetrofitHelper {
    
    val api: ApiService
        get() = RetrofitConfig.createApi(ApiService::class.java, Constants.BASE_URL)
}
