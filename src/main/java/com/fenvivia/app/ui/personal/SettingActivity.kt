/*
 * Shows the settings screen, where each row opens another screen. The logout row drops the stored
 * "Authorization" entry, posts event code 2 and closes this screen. Code 2 arriving through
 * onReceiveEvent also closes it, so a logout posted from elsewhere closes this screen too.
 */
package com.fenvivia.app.ui.personal

import android.content.Context
import android.content.Intent
import com.seldato.common.base.BaseActivity
import com.seldato.common.base.EventMessage
import com.seldato.common.utils.EventBusUtil
import com.seldato.common.utils.SharedPreferencesUtil
import com.fenvivia.app.R
import com.fenvivia.app.ui.shop.AddressActivity
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseActivity() {

    companion object {
        fun newInstance(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }

    override fun initView() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.setTitle(getString(R.string.setting))
        ll_edit_profile.setOnClickListener { ProfileEditActivity.newInstance(this) }
        ll_account.setOnClickListener { AccountActivity.newInstance(this) }
        ll_address_manager.setOnClickListener { AddressActivity.newInstance(this, true) }
        ll_device_manager.setOnClickListener { DeviceActivity.newInstance(this) }
        ll_login_out.setOnClickListener {
            // The key is removed before the event is posted, so any screen that reacts to code 2
            // already finds the stored credential gone.
            SharedPreferencesUtil.remove("Authorization")
            // Notify other screens that the user has logged out
            EventBusUtil.post(2, null)
            finish()
        }
    }

    override fun initData() {

    }

    override fun onReceiveEvent(event: EventMessage<*>) {
        super.onReceiveEvent(event)
        // This is the same code the logout row posts.
        if (event.code == 2) {
            finish()
        }
    }

    override fun bindLayout(): Int {
        return R.layout.activity_setting
    }

    override fun isRegisteredEventBus(): Boolean {
        return true
    }
}
