package com.fenvivia.app.ui.personal

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import backend.Store
import com.fenvivia.app.Constants
import com.fenvivia.app.R
import com.fenvivia.app.ScreenTest
import com.fenvivia.app.TestSupport
import com.fenvivia.app.TestSupport.laidOut
import com.fenvivia.app.adpter.FavoriteCourseAdapter
import com.fenvivia.app.adpter.FeedbackImageAdapter
import com.fenvivia.app.ui.MainActivity
import com.fenvivia.app.ui.login.OneKeyLoginActivity
import com.fenvivia.app.widget.FavoriteDialog
import com.fenvivia.app.widget.OrderDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogMenuItemView
import com.seldato.common.utils.EventBusUtil
import com.seldato.common.utils.SharedPreferencesUtil
import com.suke.widget.SwitchButton
import com.yalantis.ucrop.UCropActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

/** J11-J13, J15-J17, J41: the Me tab and the personal screens. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures are decoded as on a device
class PersonalJobsTest : ScreenTest() {

    @Before
    fun grantStorage() {
        // Granted before each test, so picking and saving pictures does not stop at a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun followSystemNightMode() {
        // j15 switches to dark mode; this keeps that choice out of later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    private fun <T : Activity> openNext(c: Class<T>): T {
        // A wrong screen fails here by class name, rather than later on a missing view.
        val intent = next()!!
        assertEquals(c.name, intent.component?.className)
        return open(c, intent)
    }

    private fun meTab() = open(MainActivity::class.java).also {
        it.findViewById<View>(R.id.tv_me).performClick()
        // Runs the pending fragment switch, so the Me tab's views exist before the test looks them
        // up.
        ShadowLooper.idleMainLooper()
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /** A gallery picture as the gallery hands it on: a content:// Uri that the content resolver serves. */
    private fun picture(name: String, w: Int, h: Int): Uri = Uri.parse("content://media/external/images/media/$name").also { uri ->
        val file = File(app.cacheDir, name)
        file.outputStream().use { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Each read of the Uri gets a fresh stream of the file, so a screen can open the picture
        // more than once.
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
    }

    /** The screen's gallery request, answered with a picture. */
    private fun pickPicture(screen: Activity, name: String) {
        val request = next()!!
        assertEquals(Intent.ACTION_GET_CONTENT, request.action)
        // The request must be a gallery pick; the result carries the picture's Uri as its data, as
        // a gallery does.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, Intent().setData(picture(name, 90, 60)))
    }

    /**
     * Walks the tree depth first in child order, so index 1 is the second menu entry.
     */
    private fun View.menuItems(): List<QMUIDialogMenuItemView> = if (this is QMUIDialogMenuItemView) listOf(this)
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).menuItems() } } ?: emptyList()

    /** Taps the first view in this tree that listens for taps. */
    private fun View.tapped(): Boolean = if (hasOnClickListeners()) performClick()
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).any { g.getChildAt(it).tapped() } } ?: false

    private fun addDevice(user: Store.User, name: String) = synchronized(store) {
        // Each device gets a fresh id under the store's lock and uses its name as its uuid.
        store.devices.add(Store.Device().apply { id = store.nextId++; userId = user.id; device = name; platform = "android"; uuid = name; createTime = "2024-03-01 10:00:00" })
    }

    @Test
    fun j11_listAndDeleteDevices() {
        val user = TestSupport.logIn()
        addDevice(user, "Phone A")
        addDevice(user, "Phone B")
        open(SettingActivity::class.java).click(R.id.ll_device_manager)
        val screen = openNext(DeviceActivity::class.java)
        val rv = screen.findViewById<RecyclerView>(R.id.rv_device)
        // The list loads from the backend, so the test waits until both devices are in.
        TestSupport.waitUntil { rv.adapter!!.itemCount == 2 }
        fun delete(answer: Int) {
            // delete taps row 0's delete icon, which opens an OrderDialog, then taps answer in it;
            // idling the looper between taps lets the dialog fragment attach and the answer run.
            laidOut(rv).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.img_device_delete).performClick()
            ShadowLooper.idleMainLooper()
            screen.supportFragmentManager.fragments.first { it is OrderDialog }.requireView().findViewById<View>(answer).performClick()
            ShadowLooper.idleMainLooper()
        }
        delete(R.id.tv_negative) // the delete asks first: saying no keeps the device
        assertEquals(2, store.devices.count { it.userId == user.id })
        delete(R.id.tv_positive)
        TestSupport.waitUntil { rv.adapter!!.itemCount == 1 }
        // Row 0 was Phone A, so Phone B is all that is left for this user.
        assertEquals(listOf("Phone B"), store.devices.filter { it.userId == user.id }.map { it.device })
    }

    @Test
    fun j12_meShowsTheProfileOrTheLoginPrompt() {
        val user = TestSupport.logIn("13800000012")
        val me = meTab()
        val nickname = me.findViewById<TextView>(R.id.tv_nickname)
        TestSupport.waitUntil { nickname.text.toString() == user.nickName }
        // Loading the profile also puts the user's number into Constants.mobile.
        assertEquals("13800000012", Constants.mobile)
        val avatar = me.findViewById<ImageView>(R.id.img_avatar) // no picture: the default one shows
        assertTrue(avatar.drawable != null || avatar.background != null)
        SharedPreferencesUtil.remove("Authorization") // logged out: the prompt, and gated rows lead to login
        EventBusUtil.post(2, null)
        // Event 2 is handled before post returns, so no wait is needed; the number is cleared to
        // an empty string, not null.
        assertEquals(me.getString(R.string.login_immediately), nickname.text.toString())
        assertEquals("", Constants.mobile)
        me.click(R.id.tv_my_favorites)
        assertEquals(OneKeyLoginActivity::class.java.name, next()!!.component?.className)
    }

    @Test
    fun j13_editAndSaveTheProfile() {
        val user = TestSupport.logIn()
        meTab().click(R.id.img_avatar)
        val edit = openNext(ProfileEditActivity::class.java)
        val nickname = edit.findViewById<EditText>(R.id.tv_nickname)
        // Edits start only once the profile has arrived in the field.
        TestSupport.waitUntil { nickname.text.toString() == user.nickName }
        // avatar: the gallery, then the crop screen, which returns a square picture
        edit.click(R.id.img_avatar)
        pickPicture(edit, "avatar-pick.png")
        val cropRequest = next()!!
        assertEquals(UCropActivity::class.java.name, cropRequest.component?.className)
        val crop = open(UCropActivity::class.java, cropRequest)
        // The crop screen sets RESULT_OK as soon as it opens; its result intent is fed back as the
        // crop answer.
        assertEquals(Activity.RESULT_OK, shadowOf(crop).resultCode)
        shadowOf(edit).receiveResult(cropRequest, Activity.RESULT_OK, shadowOf(crop).resultIntent)
        // region: the second province's first area
        edit.click(R.id.ll_address)
        val picker = ShadowDialog.getLatestDialog().window!!.decorView
        // Row 1 of the options1 column is the second province; submit takes its first area.
        picker.findViewWithTag<ListView>("options1").performItemClick(null, 1, 1)
        picker.findViewWithTag<View>("submit").performClick()
        // grade: the second one, once the grades have come
        TestSupport.waitUntil {
            edit.click(R.id.ll_grade)
            val items = ShadowDialog.getLatestDialog().window!!.decorView.menuItems()
            if (items.size < 2) ShadowDialog.getLatestDialog().dismiss() else items[1].performClick()
            items.size >= 2
        }
        nickname.setText("") // an empty nickname isn't saved
        edit.click(R.id.btn_save)
        assertEquals(edit.getString(R.string.hint_nickname_empty), ShadowToast.getTextOfLatestToast())
        nickname.setText("小明")
        File(edit.cacheDir, "avatar2.png").delete() // a cropped picture that can't be read: the save says so and waits no more
        edit.click(R.id.btn_save)
        assertEquals(edit.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // Receiving the crop result again lets the retried save go through.
        shadowOf(edit).receiveResult(cropRequest, Activity.RESULT_OK, shadowOf(crop).resultIntent)
        edit.click(R.id.btn_save)
        // The seed's second grade, matching the menu item picked above.
        val grade = store.seed.getAsJsonArray("grades")[1].asJsonObject["id"].asInt
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == edit.getString(R.string.saved_successfully) }
        assertEquals("小明", user.nickName)
        assertEquals(grade, user.gradeId)
        // The avatar goes through the upload endpoint, so the stored image holds an upload path;
        // the message shows the stored value if it does not.
        assertTrue(user.image, user.image.contains("/media/upload/"))
        assertTrue(!user.areaCode.isNullOrEmpty() && edit.findViewById<TextView>(R.id.tv_address).text.isNotEmpty())
    }

    @Test
    fun j15_nightModeIsSetAndKept() {
        val screen = open(NightModeActivity::class.java)
        fun luminance(color: Int) = ColorUtils.calculateLuminance(color)
        // page() is the luminance of the content root's background, which it takes to be a plain
        // ColorDrawable; 1 is white and 0 is black.
        fun Activity.page() = luminance((findViewById<ViewGroup>(android.R.id.content).getChildAt(0).background as ColorDrawable).color)
        val back = screen.findViewById<ImageView>(R.id.qmui_topbar_item_left_back).drawable as GradientDrawable
        assertTrue(luminance(back.color!!.defaultColor) < 0.2) // a dark back arrow on the light bar
        assertTrue(screen.page() > 0.8)
        val follow = screen.findViewById<SwitchButton>(R.id.switch_button)
        // Following the system is on by default, and it hides the light and dark choices.
        assertTrue(follow.isChecked)
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.ll_selection).visibility)
        follow.toggle(false)
        // Switching it off is stored at once under isFollowSystem and shows the choices.
        assertFalse(SharedPreferencesUtil.get("isFollowSystem", true))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.ll_selection).visibility)
        screen.click(R.id.ll_dark_mode)
        // Picking dark sets the default night mode to YES and stores isDarkMode, so the new
        // NightModeActivity opens dark, with the switch off and the dark row ticked.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertTrue(SharedPreferencesUtil.get("isDarkMode", false))
        val again = open(NightModeActivity::class.java)
        assertFalse(again.findViewById<SwitchButton>(R.id.switch_button).isChecked)
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.img_select_dark_mode).visibility)
        assertTrue(again.page() < 0.05) // a dark page with light text
        // The dark row's label must be light, with luminance above 0.6, to read on the dark page.
        assertTrue(luminance((again.findViewById<ViewGroup>(R.id.ll_dark_mode).getChildAt(0) as TextView).currentTextColor) > 0.6)
        assertTrue(SharedPreferencesUtil.get("isDarkMode", false))
    }

    @Test
    fun j16_aboutHelpAndCallingService() {
        val me = meTab()
        me.click(R.id.ll_service)
        // ACTION_DIAL opens the dialer with the number filled in, without placing a call.
        next()!!.let { assertEquals(Intent.ACTION_DIAL, it.action); assertEquals("tel:400-000-0000", it.dataString) }
        me.click(R.id.ll_about)
        val about = openNext(AboutActivity::class.java)
        assertEquals("1.0.0", about.findViewById<TextView>(R.id.tv_app_version).text.toString())
        about.click(R.id.ll_join)
        assertEquals("https://www.vendor.example/joinus", next()!!.getStringExtra("url"))
        me.click(R.id.ll_help)
        val help = openNext(HelpCenterActivity::class.java)
        // The help page loads its URL into the screen's WebView as soon as it opens.
        assertEquals("https://www.help.example/Acompany", shadowOf(help.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        // The WebView refuses http content inside an https page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, help.findViewById<WebView>(R.id.webView).settings.mixedContentMode)
        help.click(R.id.ll_service)
        assertEquals(Intent.ACTION_DIAL, next()!!.action)
    }

    @Test
    fun j17_feedbackWithTwoImages() {
        val user = TestSupport.logIn()
        meTab().click(R.id.ll_help)
        openNext(HelpCenterActivity::class.java).click(R.id.ll_feedback)
        val screen = openNext(FeedbackActivity::class.java)
        val submit = screen.findViewById<View>(R.id.btn_commit)
        assertFalse(submit.isEnabled) // no text and no image: Submit stays off
        val rv = screen.findViewById<RecyclerView>(R.id.rv_feedback_image)
        for (i in 1..2) {
            // The last child is taken as the add tile; tapping whatever listens inside it opens
            // the gallery, which pickPicture answers.
            laidOut(rv).getChildAt(rv.childCount - 1).tapped() // the add tile
            pickPicture(screen, "feedback-$i.png")
        }
        assertEquals(2, laidOut(rv).childCount) // two images, and no add tile any more
        // Images alone, with no text, are enough to enable Submit.
        assertTrue(submit.isEnabled)
        submit.performClick()
        TestSupport.waitUntil { store.feedback.any { it.userId == user.id } }
        val sent = store.feedback.single { it.userId == user.id }
        // Feedback from the app is stored with type 手机APP, and its images as one comma-separated
        // string of upload paths.
        assertEquals("手机APP", sent.type)
        assertEquals(2, sent.image.split(",").count { it.contains("/media/upload/") })
        TestSupport.waitUntil { screen.isFinishing }
    }

    @Test
    fun j17_feedbackWhoseImageCannotBeSentIsNotSent() {
        val user = TestSupport.logIn("13800000117")
        val screen = open(FeedbackActivity::class.java)
        screen.findViewById<EditText>(R.id.edit_content).setText("图片发不出去")
        val rv = screen.findViewById<RecyclerView>(R.id.rv_feedback_image)
        laidOut(rv).getChildAt(rv.childCount - 1).tapped()
        pickPicture(screen, "feedback-lost.png")
        laidOut(rv) // the picture is shown, then gone before it is sent
        (rv.adapter as FeedbackImageAdapter).data.forEach { File(it).delete() }
        // The files the adapter holds were just deleted, so the upload cannot read them.
        screen.findViewById<View>(R.id.btn_commit).performClick()
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("读写错误") == true }
        assertTrue(store.feedback.none { it.userId == user.id })
        // The failure toast starts with 读写错误; nothing reaches the store, and the screen stays open
        // for another try.
        assertFalse(screen.isFinishing)
    }

    @Test
    fun j41_listAndPruneFavourites() {
        val user = TestSupport.logIn()
        synchronized(store) {
            // Type 1 for course 101 and type 2 for target 1; only the type 1 favourite shows in
            // the courses tab, as the wait for one row shows.
            listOf(1 to "101", 2 to "1").forEach { (kind, target) ->
                store.favorites.add(Store.Favorite().apply { id = store.nextId++; userId = user.id; type = kind; favoritesId = target; createTime = "2024-03-01 10:00:00" })
            }
        }
        // a course without a subject name shows no subject tag
        val course = TestSupport.seedClass("101")
        synchronized(store) { course.addProperty("subjectName", "") }
        meTab().click(R.id.tv_my_favorites)
        val screen = openNext(MyFavoriteActivity::class.java)
        ShadowLooper.idleMainLooper()
        val courses = screen.supportFragmentManager.fragments.filterIsInstance<MyFavoriteFragment>().first()
        val rv = courses.requireView().findViewById<RecyclerView>(R.id.rv_my_favorites)
        val adapter = rv.adapter as FavoriteCourseAdapter
        TestSupport.waitUntil { adapter.data.size == 1 }
        // Giving the course a subject after the load shows that the tag reflects what the backend
        // sent then, which was empty.
        synchronized(store) { course.addProperty("subjectName", "语文") }
        assertEquals("", laidOut(rv).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.btn_tag).text.toString())
        fun menu(): View {
            // menu opens row 0's more menu, a FavoriteDialog in the fragment's child manager, and
            // returns its view once the looper has attached it.
            laidOut(rv).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.img_show_more).performClick()
            ShadowLooper.idleMainLooper()
            return courses.childFragmentManager.fragments.first { it is FavoriteDialog }.requireView()
        }
        menu().findViewById<View>(R.id.ll_cancel).performClick() // closing the menu removes nothing
        ShadowLooper.idleMainLooper()
        assertEquals(2, store.favorites.count { it.userId == user.id })
        menu().findViewById<View>(R.id.ll_cancel_favorite).performClick()
        TestSupport.waitUntil { adapter.data.isEmpty() }
        // Cancelling removes only the course favourite; the type 2 favourite stays.
        assertEquals(listOf(2), store.favorites.filter { it.userId == user.id }.map { it.type })
    }
}
