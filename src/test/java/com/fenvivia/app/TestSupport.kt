package com.fenvivia.app

import android.os.Looper
import backend.BackendServer
import backend.Store
import com.seldato.common.utils.SharedPreferencesUtil
import org.robolectric.Shadows.shadowOf

/** Starts the backend replacement once for the test JVM and points the app at it. */
object TestSupport {
    val backend: BackendServer by lazy { BackendServer.start(0) }

    fun startBackend(): BackendServer {
        Constants.BASE_URL = "http://127.0.0.1:${backend.port()}/"
        return backend
    }

    /** Runs the main looper until [condition] holds, while network calls finish on their threads. */
    fun waitUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("not reached in $timeoutMs ms")
            Thread.sleep(20)
        }
    }

    /** A user of the backend with a token, stored as the app stores it after a login. */
    fun logIn(mobile: String = "13800000001"): Store.User {
        val store = startBackend().store
        synchronized(store) {
            val user = store.byMobile(mobile) ?: Store.User().also {
                it.id = store.nextId++
                it.mobile = mobile
                it.nickName = "用户$mobile"
                store.users.add(it)
            }
            val token = "test-token-$mobile"
            store.tokens[token] = user.id
            SharedPreferencesUtil.put("Authorization", token)
            return user
        }
    }
}
