/*
 * Drives the Setting and Account screens of a logged-in user under Robolectric, against the
 * in-process backend whose store the tests read. logIn starts the backend, logs in a fresh user
 * and puts that user's number in Constants.mobile; forgetMobile clears it after each test. Tests
 * follow screens through the intents next() returns and take SMS codes from store.smsCodes. An
 * Authorization token that goes empty is read as a logout.
 */
package com.fenvivia.app.ui.personal

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import backend.Store
import com.fenvivia.app.Constants
import com.fenvivia.app.R
import com.fenvivia.app.ScreenTest
import com.fenvivia.app.TestSupport
import com.fenvivia.app.ui.login.OneKeyLoginActivity
import com.fenvivia.app.widget.ConfirmDialog
import com.seldato.common.utils.SharedPreferencesUtil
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

/** J07-J10: Setting and Account screens of a logged-in user, through their ViewModels and the backend. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest : ScreenTest() {
    private lateinit var me: Store.User

    @Before
    fun logIn() {
        // The number is 136 followed by 10000000 plus nextId, so each test gets its own 11-digit
        // mobile: nextId 5 gives 13610000005.
        me = TestSupport.logIn("136" + (10000000 + TestSupport.startBackend().store.nextId))
        Constants.mobile = me.mobile
    }

    @After
    fun forgetMobile() {
        Constants.mobile = null
    }

    override fun next(): Intent = super.next()!!

    /**
     * The token is removed on logout, so an empty value means logged out.
     */
    private fun loggedIn() = SharedPreferencesUtil.get("Authorization", "").isNotEmpty()

    private fun Activity.text(id: Int, s: String) = findViewById<EditText>(id).setText(s)

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /** Opens the Account screen's entry [row] and returns the screen it starts. */
    private fun fromAccount(row: Int): Intent {
        open(AccountActivity::class.java).click(row)
        return next()
    }

    /** VerificationCheckActivity: asks a code for the current number and sends it back. */
    private fun passCheck(check: Activity, done: () -> Boolean) {
        check.text(R.id.edit_code, "12345")
        // A code typed before any code was requested leaves Next off.
        assertFalse(check.findViewById<View>(R.id.btn_next).isEnabled)
        check.click(R.id.tv_get_code)
        TestSupport.waitUntil { store.smsCodes[me.mobile] != null }
        check.text(R.id.edit_code, store.smsCodes[me.mobile]!!)
        check.click(R.id.btn_next)
        // done says what ends the check, since the flows differ: one starts a screen, the other
        // finishes.
        TestSupport.waitUntil { done() }
    }

    @Test
    fun j07_changePassword() {
        val a = open(ChangePasswordActivity::class.java, fromAccount(R.id.ll_change_password))
        a.text(R.id.edit_code, "123456")
        a.text(R.id.edit_password, "newpass123")
        // newpass123 against newpass12: the mismatch shows before any code is requested.
        a.text(R.id.edit_confirm_password, "newpass12")
        a.click(R.id.btn_complete)
        assertEquals(a.getString(R.string.inconsistent_passwords), a.findViewById<TextView>(R.id.hint_error).text.toString())
        a.click(R.id.tv_get_code)
        TestSupport.waitUntil { store.smsCodes[me.mobile] != null }
        a.text(R.id.edit_code, store.smsCodes[me.mobile]!!)
        a.text(R.id.edit_confirm_password, "newpass123")
        a.click(R.id.btn_complete)
        // Changing the password logs the user out and leads to the one-key login.
        TestSupport.waitUntil { !loggedIn() }
        assertTrue(me.passwordSet)
        assertEquals(OneKeyLoginActivity::class.java.name, next().component?.className)
    }

    @Test
    fun j08_changeBoundPhone() {
        val check = open(VerificationCheckActivity::class.java, fromAccount(R.id.ll_change_phone))
        // Passing the check starts ChangePhoneActivity, so any started activity ends the wait.
        passCheck(check) { shadowOf(app).peekNextStartedActivity() != null }
        val a = open(ChangePhoneActivity::class.java, next())
        a.text(R.id.edit_phone, "13599990000")
        a.click(R.id.tv_get_code)
        TestSupport.waitUntil { store.smsCodes["13599990000"] != null }
        a.text(R.id.edit_code, store.smsCodes["13599990000"]!!)
        a.click(R.id.btn_complete)
        TestSupport.waitUntil { !loggedIn() }
        assertEquals("13599990000", me.mobile)
        assertEquals(OneKeyLoginActivity::class.java.name, next().component?.className)
    }

    @Test
    fun j09_deleteAccount() {
        val a = open(CancellationActivity::class.java, fromAccount(R.id.ll_account_cancellation))
        assertFalse(a.findViewById<View>(R.id.btn_next).isEnabled)
        a.findViewById<CheckBox>(R.id.checkbox_protocol).isChecked = true
        a.click(R.id.btn_next)
        val checkIntent = next()
        val check = open(VerificationCheckActivity::class.java, checkIntent)
        passCheck(check) { check.isFinishing }
        // Here the check finishes instead, so its RESULT_OK is handed back to CancellationActivity
        // by hand; running pending transactions then shows the ConfirmDialog it opens.
        shadowOf(a).receiveResult(checkIntent, Activity.RESULT_OK, null)
        (a as FragmentActivity).supportFragmentManager.executePendingTransactions()
        val dialog = a.supportFragmentManager.fragments.filterIsInstance<ConfirmDialog>().single()
        dialog.requireView().findViewById<View>(R.id.tv_positive).performClick()
        TestSupport.waitUntil { !loggedIn() }
        // Confirming removes the user from the store, logs out and shows the completion panel on
        // the same screen.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ll_cancellation_complete).visibility)
        assertFalse(store.users.contains(me))
    }

    @Test
    fun j10_logOut() {
        // Opened first so the test can see it close when the logout is announced.
        val account = open(AccountActivity::class.java)
        val a = open(SettingActivity::class.java)
        a.click(R.id.ll_login_out)
        // The logout clears the token at once, with no wait.
        assertFalse(loggedIn())
        assertTrue(a.isFinishing)
        assertTrue(account.isFinishing) // told through event 2
    }
}
