package com.seldato.common.network

import com.seldato.common.utils.SharedPreferencesUtil
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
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
    fun sendsTheStoredTokenAndReturnsA2xxReply(): Unit = runBlocking {
        server.enqueue(MockResponse().setBody("""{"code":200,"data":"ok","message":"成功"}"""))
        server.enqueue(MockResponse().setBody("""{"code":200,"data":"ok","message":"成功"}"""))
        api.info()
        assertNull(server.takeRequest().getHeader("Authorization"))

        SharedPreferencesUtil.put("Authorization", "token-1")
        assertEquals("ok", api.info().data)
        assertEquals("token-1", server.takeRequest().getHeader("Authorization"))
    }

    @Test
    fun aBusinessErrorCodeBecomesDataResultExceptionAndHttpErrorsStayHttpException(): Unit = runBlocking {
        server.enqueue(MockResponse().setBody("""{"code":1104,"data":null,"message":"用户名或密码错误"}"""))
        server.enqueue(MockResponse().setResponseCode(401))
        try {
            api.info()
            fail("no exception")
        } catch (e: DataResultException) {
            assertEquals(1104, e.code)
            assertEquals("用户名或密码错误", e.message)
        }
        try {
            api.info()
            fail("no exception")
        } catch (e: HttpException) {
            assertEquals(401, e.code())
        }
    }
}
