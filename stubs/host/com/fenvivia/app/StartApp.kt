// Stands in for Android itself, the app's host: under Robolectric it starts the backend replacement,
// points the app at it, creates the Application and launches the launcher activity as Android would,
// accepts the agreement as a user would, waits for MainActivity and saves a PNG of each screen it
// shows under target/screens/. Run by the README's start command; not a test.
package com.fenvivia.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import org.robolectric.RuntimeEnvironment
import backend.BackendServer
import com.fenvivia.app.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
class StartApp {

    private val out = File("target/screens").apply { mkdirs() }
    private var shot = 0

    @Test
    fun start() {
        val server = BackendServer.start(Integer.getInteger("fenvivia.port", 0))
        Constants.BASE_URL = "http://127.0.0.1:${server.port()}/"
        println("Backend replacement on ${Constants.BASE_URL}")
        val app = RuntimeEnvironment.getApplication()
        // The host's answer to the storage permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch)
            .setup().visible().get() as FragmentActivity
        settle(1000)
        save(splash, "splash")
        // The agreement dialog: the user reads it and accepts.
        val dialog = splash.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().firstOrNull()
        if (dialog != null) {
            save(dialog.dialog!!.window!!.decorView, "splash-agreement")
            dialog.requireView().findViewById<TextView>(R.id.tv_positive).performClick()
        }
        var next: Intent? = null
        val end = System.currentTimeMillis() + 10000
        while (next == null && System.currentTimeMillis() < end) {
            settle(100)
            next = shadowOf(app).nextStartedActivity
        }
        check(next?.component?.className == MainActivity::class.java.name) { "MainActivity was not started" }

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().visible().get()
        for ((tab, name) in listOf(R.id.tv_home to "home", R.id.tv_course to "course", R.id.tv_learn to "study", R.id.tv_me to "me")) {
            main.findViewById<TextView>(tab).performClick()
            settle(3000)
            save(main, "main-$name")
        }
        println("Screens saved in ${out.absolutePath}")
        server.stop()
    }

    /** Lets the main looper and the network threads run for [ms] milliseconds. */
    private fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(50)
        }
    }

    private fun save(activity: Activity, name: String) = save(activity.window.decorView, name)

    private fun save(view: android.view.View, name: String) {
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(out, "%02d-%s.png".format(++shot, name)).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
