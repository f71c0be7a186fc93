/*
 * Builds Retrofit API objects that share one OkHttp client and one Gson. The client adds the
 * stored Authorization token to each request when one is saved. Every response body first passes
 * through ResultConverterFactory, which turns a JSON object whose code lies outside 200..299 into
 * a DataResultException; any other body is then mapped by Gson.
 */
package com.seldato.common.network

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.seldato.common.utils.SharedPreferencesUtil
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

object RetrofitConfig {

    private val gson = Gson()

    /**
     * Created on first use and then shared by every API from createApi, with 15-second connect and
     * read timeouts.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(Interceptor { chain ->
                // 已登录时带上 token
                val token = SharedPreferencesUtil.get("Authorization", "")
                // An empty stored token sends the request unchanged, with no Authorization header.
                val request = if (token.isNotEmpty()) {
                    chain.request().newBuilder().header("Authorization", token).build()
                } else {
                    chain.request()
                }
                chain.proceed(request)
            })
            .build()
    }

    /**
     * A new Retrofit is built on each call. ResultConverterFactory is asked first and always
     * returns a converter, so it handles every response body; the Gson factory is still used for
     * request bodies.
     */
    fun <T> createApi(clazz: Class<T>, baseUrl: String): T =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(ResultConverterFactory())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(clazz)

    /**
     * 解析返回数据：code 不是 2xx 时抛出 DataResultException，否则按 Gson 解析
     */
    private class ResultConverterFactory : Converter.Factory() {
        override fun responseBodyConverter(
            type: Type,
            annotations: Array<Annotation>,
            retrofit: Retrofit
        ): Converter<ResponseBody, *> {
            // The Gson adapter is looked up once, when the converter is created, not again for
            // each response.
            val adapter = gson.getAdapter(TypeToken.get(type))
            return Converter<ResponseBody, Any?> { body ->
                val text = body.use { it.string() }
                val json = JsonParser.parseString(text)
                if (json.isJsonObject) {
                    val obj = json.asJsonObject
                    val code = obj.get("code")
                    // For example, a code of 401 throws DataResultException with 401 and the
                    // message, while a body with no code goes straight on to Gson.
                    if (code != null && code.isJsonPrimitive && code.asInt !in 200..299) {
                        val message = obj.get("message")
                        // A missing or non-primitive message becomes an empty string.
                        throw DataResultException(
                            code.asInt,
                            if (message != null && message.isJsonPrimitive) message.asString else ""
                        )
                    }
                }
                // The stream was read once into text, so the already parsed tree is mapped here
                // instead of reading the body again.
                adapter.fromJsonTree(json)
            }
        }
    }
}
