/*
 * Checks, against a local MockWebServer, how calls through an API built by
 * RetrofitConfig.createApi fail. A body with code 1106 must throw DataResultException, which
 * ThrowableDispose maps to VERIFICATION_ERROR. An HTTP 401 must throw HttpException, whose
 * ThrowableDispose result has code -1 and clears the stored Authorization value.
 */
package com.seldato.common.network

import com.fenvivia.app.network.ThrowableDispose
import com.seldato.common.utils.SharedPreferencesUtil
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.http.GET

@RunWith(RobolectricTestRunner::class)
class RetrofitConfigTest {

    interface Api {
        @GET("info")
        suspend fun info(): BaseResponse<String>
    }

    private val server = MockWebServer().apply { start() }
    private val api = RetrofitConfig.createApi(Api::class.java, server.url("/").toString())

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun errorCodesReachThrowableDispose_a401ClearsTheToken(): Unit = runBlocking {
        // Responses go out in queue order, so the first info() call gets this body and the second
        // gets the 401.
        server.enqueue(MockResponse().setBody("""{"code":1106,"data":null,"message":"code"}"""))
        server.enqueue(MockResponse().setResponseCode(401))
        // Stored before the calls so the final assertion shows that getResponseThrowable removed
        // it.
        SharedPreferencesUtil.put("Authorization", "token-1")
        // The !! fails the test if the call succeeds instead of throwing.
        val business = runCatching { api.info() }.exceptionOrNull()!!
        assertEquals(1106, (business as DataResultException).code)
        val disposed = ThrowableDispose.requestFailed(business)
        assertEquals(ThrowableDispose.VERIFICATION_ERROR, disposed.code)
        assertEquals("验证码错误，请重新输入", disposed.messages)

        val http = runCatching { api.info() }.exceptionOrNull()!!
        assertEquals(401, (http as HttpException).code())
        assertEquals(-1, ThrowableDispose.getResponseThrowable(http).code)
        assertEquals("", SharedPreferencesUtil.get("Authorization", ""))
    }
}
