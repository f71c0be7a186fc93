package com.fenvivia.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import backend.BackendServer
import backend.Store
import com.seldato.common.utils.SharedPreferencesUtil
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Starts the backend replacement once for the test JVM and points the app at it. */
object TestSupport {
    val backend: BackendServer by lazy { BackendServer.start(0) }

    fun startBackend(): BackendServer {
        Constants.BASE_URL = "http://127.0.0.1:${backend.port()}/"
        return backend
    }

    /** The seed data's course [id], as the backend serves it. */
    fun seedClass(id: String) = backend.store.seed.getAsJsonArray("classes").map { it.asJsonObject }.first { it["id"].asString == id }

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

    /** Measures and lays out [view] at phone size (1080 x 1920), as the screen would. */
    fun <T : View> laidOut(view: T): T = view.apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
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

/** Base of the screen tests: the backend, no stored token, and every screen opened closed afterwards. */
abstract class ScreenTest {
    protected val app get() = RuntimeEnvironment.getApplication()
    protected val store: Store get() = TestSupport.backend.store
    protected val opened = mutableListOf<ActivityController<*>>()

    @Before
    fun startBackendLoggedOut() {
        TestSupport.startBackend()
        SharedPreferencesUtil.remove("Authorization")
    }

    @After
    fun closeScreens() = opened.forEach { runCatching { it.destroy() } }

    protected fun <T : Activity> open(c: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(c, intent).also { opened.add(it) }.setup().get()

    protected open fun next(): Intent? = shadowOf(app).nextStartedActivity
}
