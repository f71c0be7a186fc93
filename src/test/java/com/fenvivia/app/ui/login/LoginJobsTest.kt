/*
 * Drives the login screens end to end under Robolectric, against an in-process backend whose store
 * the tests seed and read directly. Each test opens a screen, follows the intent that screen
 * launched through next(), and then waits with TestSupport.waitUntil. The wait ends when the
 * backend's answer shows up, either as an Authorization token or as a record in store. Writes to
 * store go under synchronized(store), so nextId and users change together.
 */
package com.fenvivia.app.ui.login

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.fenvivia.app.Constants
import com.fenvivia.app.R
import com.fenvivia.app.ScreenTest
import com.fenvivia.app.TestSupport
import com.fenvivia.app.ui.MainActivity
import com.fenvivia.app.ui.login.viewmodel.LoginViewModel
import com.fenvivia.app.wxapi.WXEntryActivity
import com.mobile.auth.gatewayauth.AuthPageActivity
import com.seldato.common.utils.EventBusUtil
import com.seldato.common.utils.SharedPreferencesUtil
import com.tencent.mm.opensdk.modelmsg.SendAuth
import backend.Store
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** J02-J06: the login screens, through LoginViewModel / ChangePasswordViewModel and the backend. */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest : ScreenTest() {

    /**
     * Narrows next() to non-null, so a test that expected a launch fails right here when none
     * happened.
     */
    override fun next(): Intent = super.next()!!

    /**
     * The token saved on a successful login; an empty value means nobody is logged in, which the
     * tests poll on.
     */
    private fun token(): String = SharedPreferencesUtil.get("Authorization", "")

    private fun Activity.text(id: Int, s: String) = findViewById<EditText>(id).setText(s)

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Opens OneKeyLoginActivity and checks that it launched AuthPageActivity, then opens that page
     * with the very same intent, extras included.
     */
    private fun authPage(): AuthPageActivity {
        open(OneKeyLoginActivity::class.java)
        val page = next()
        assertEquals(AuthPageActivity::class.java.name, page.component?.className)
        return open(AuthPageActivity::class.java, page)
    }

    /**
     * The id comes from nextId, and nextId is bumped under the same lock, so two users made here
     * never share an id.
     */
    private fun user(mobile: String) = synchronized(store) {
        Store.User().also { it.id = store.nextId++; it.mobile = mobile; store.users.add(it) }
    }

    @Test
    fun j02_oneKeyLogin() {
        val page = authPage()
        val box = page.window.decorView.findViewWithTag<CheckBox>("pns_privacy_checkbox")
        val login = page.window.decorView.findViewWithTag<View>("pns_login_btn")
        box.isChecked = false
        // With the privacy box unticked, tapping login only shows the agreement hint, so the toast
        // is checked without waiting.
        login.performClick()
        assertEquals(page.getString(R.string.hint_agreement), ShadowToast.getTextOfLatestToast())
        box.isChecked = true
        login.performClick()
        TestSupport.waitUntil { token().isNotEmpty() }
        assertTrue(store.users.any { it.mobile == "13800138000" })
        assertEquals(MainActivity::class.java.name, next().component?.className)
    }

    @Test
    fun j03_weChatLogin() {
        val page = authPage()
        page.click(R.id.img_login_weChat)
        assertEquals(page.getString(R.string.please_install_wechat), ShadowToast.getTextOfLatestToast())
        // Installing an empty PackageInfo named com.tencent.mm is enough for the WeChat check to
        // pass on the second tap.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        page.click(R.id.img_login_weChat)
        // Mistake: a WeChat code that can't reach the server is reported as a failed login.
        val outcome = ViewModelProvider(opened.first().get() as OneKeyLoginActivity)[LoginViewModel::class.java].userBean
        // opened.first() is the OneKeyLoginActivity under the auth page; failed turns true once
        // its LoginViewModel's userBean turns null.
        var failed = false
        outcome.observeForever { failed = it == null }
        // A closed local port makes the request for code wx-code-0, posted here as event 3, fail.
        Constants.BASE_URL = "http://127.0.0.1:1/"
        EventBusUtil.post(3, "wx-code-0")
        TestSupport.waitUntil { failed }
        TestSupport.startBackend()
        // WeChat's answer, as its app hands it to the entry activity
        val extras = android.os.Bundle()
        // errCode 0 is success in the WeChat SDK; the backend keeps the code as the new user's
        // openId, as the last assert checks.
        SendAuth.Resp().apply { code = "wx-code-1"; errCode = 0 }.toBundle(extras)
        val content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID"
        val reply = Intent(app, WXEntryActivity::class.java).putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", 0x28000000)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x28000000, "com.tencent.mm"))
            .putExtra("_wxapi_command_type", 1)
        val entry = open(WXEntryActivity::class.java, reply)
        // The entry activity finishes at once after passing the code on; the login completes
        // later, hence the wait for the token.
        assertTrue(entry.isFinishing)
        TestSupport.waitUntil { token().isNotEmpty() }
        assertTrue(store.users.any { it.openId == "wx-code-1" })
    }

    @Test
    fun j04_smsCodeLogin() {
        val a = open(VerificationPhoneActivity::class.java)
        // An 11-digit number that the screen's check rejects, with the error shown inline.
        a.text(R.id.edit_phone, "12345678901")
        a.click(R.id.btn_login)
        assertEquals(a.getString(R.string.hint_phone_error), a.findViewById<TextView>(R.id.tv_code_error).text.toString())
        a.text(R.id.edit_phone, "13912345678")
        a.findViewById<CheckBox>(R.id.checkbox_protocol).isChecked = true
        a.click(R.id.btn_login)
        val codeScreen = open(VerificationCodeActivity::class.java, next())
        // The code sent to the number is read from store.smsCodes instead of a phone.
        TestSupport.waitUntil { store.smsCodes["13912345678"] != null }
        // Setting the whole code into the view's child 1 starts the login, with no button to tap.
        val input = codeScreen.findViewById<com.jyn.vcview.VerificationCodeView>(R.id.verificationCode).getChildAt(1) as EditText
        input.setText(store.smsCodes["13912345678"])
        TestSupport.waitUntil { token().isNotEmpty() }
        assertEquals(MainActivity::class.java.name, next().component?.className)
    }

    @Test
    fun j05_passwordLogin() {
        val u = user("13700000001")
        // Cleared so the captcha loaded on open is the only one; codeShown waits until that holds
        // and its key equals the uuid the screen shows.
        store.captchas.clear()
        val a = open(PasswordLoginActivity::class.java)
        val shown = ViewModelProvider(a)[LoginViewModel::class.java].loginCode
        fun codeShown() = TestSupport.waitUntil { store.captchas.keys.singleOrNull()?.equals(shown.value?.uuid) == true }
        codeShown()
        a.text(R.id.edit_phone, "13700000001")
        a.text(R.id.edit_password, "secret123")
        a.findViewById<CheckBox>(R.id.checkbox_protocol).isChecked = true
        a.click(R.id.btn_login)
        assertEquals(a.getString(R.string.please_enter_verification_code), a.findViewById<TextView>(R.id.tv_error).text.toString())
        // The answer to the captcha on screen, read from the store.
        a.text(R.id.edit_verification_code, store.captchas.values.single())
        a.click(R.id.btn_login)
        // Mistake: a number that never set a password is refused.
        val error = a.findViewById<TextView>(R.id.tv_error)
        TestSupport.waitUntil { error.text == "用户名或密码错误" }
        // With passwordSet on the stored user, the backend accepts the same number and password.
        u.passwordSet = true
        codeShown() // a new code after each try
        a.text(R.id.edit_verification_code, store.captchas.values.single())
        a.click(R.id.btn_login)
        TestSupport.waitUntil { token().isNotEmpty() }
        assertEquals(MainActivity::class.java.name, next().component?.className)
    }

    @Test
    fun j06_resetForgottenPassword() {
        val u = user("13700000002")
        val a = open(PasswordRetrieveActivity::class.java)
        a.text(R.id.edit_phone, "13700000002")
        a.text(R.id.edit_code, "123456")
        a.text(R.id.edit_new_password, "newpass123")
        // The mismatched confirmation is caught on the screen, so the made-up code doesn't matter
        // yet.
        a.text(R.id.edit_confirm_new_password, "newpass124")
        a.click(R.id.btn_complete)
        assertEquals(a.getString(R.string.inconsistent_passwords), a.findViewById<TextView>(R.id.hint_error).text.toString())
        a.click(R.id.tv_get_code)
        TestSupport.waitUntil { store.smsCodes["13700000002"] != null }
        a.text(R.id.edit_code, store.smsCodes["13700000002"]!!)
        a.text(R.id.edit_confirm_new_password, "newpass123")
        a.click(R.id.btn_complete)
        TestSupport.waitUntil { a.isFinishing }
        // A correct code and matching passwords set passwordSet on the user, close the screen and
        // toast the completion.
        assertTrue(u.passwordSet)
        assertEquals(a.getString(R.string.password_change_complete), ShadowToast.getTextOfLatestToast())
    }
}
