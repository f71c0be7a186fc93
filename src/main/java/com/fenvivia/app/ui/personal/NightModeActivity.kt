/*
 * Shows a dark-mode settings screen with a follow-system switch and two manual choices, normal and
 * dark. The switch value lives under the isFollowSystem preference, default true. When it is on,
 * the manual section is hidden, isDarkMode is removed and AppCompatDelegate follows the system.
 * When it is off, the manual section appears and isDarkMode is seeded from isNightMode(). Tapping
 * a choice sets the global night mode, stores isDarkMode and refreshes the checkmarks through
 * changeMode.
 */
package com.fenvivia.app.ui.personal

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.appcompat.app.AppCompatDelegate

import com.seldato.common.base.BaseActivity
import com.seldato.common.utils.SharedPreferencesUtil
import com.fenvivia.app.R
import kotlinx.android.synthetic.main.activity_night_mode.*

class NightModeActivity : BaseActivity() {

    override fun bindLayout(): Int = R.layout.activity_night_mode

    override fun initData() {
    }

    override fun initView() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.setTitle(getString(R.string.dark_mode))

        if (isNightMode()) {
            topBar.updateBottomDivider(
                0,
                0,
                0,
                R.color.color_transparent
            )
        }
        switch_button.isChecked = SharedPreferencesUtil.get("isFollowSystem", true)
        // The switch is set before its listener is attached, so the listener does not fire for the
        // stored value; this call applies that value explicitly.
        followSystem(SharedPreferencesUtil.get("isFollowSystem", true))
        switch_button.setOnCheckedChangeListener { _, isChecked ->
            SharedPreferencesUtil.put("isFollowSystem", isChecked)
            followSystem(isChecked)
        }
        ll_normal_mode.setOnClickListener {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            SharedPreferencesUtil.put("isDarkMode", false)
            changeMode()
        }
        ll_dark_mode.setOnClickListener {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            SharedPreferencesUtil.put("isDarkMode", true)
            changeMode()
        }
        changeMode()
    }

    private fun followSystem(isFollowSystem: Boolean) {
        if (isFollowSystem) {
            tv_manual_selection.visibility = View.INVISIBLE
            ll_selection.visibility = View.INVISIBLE
            SharedPreferencesUtil.remove("isDarkMode")
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        } else {
            tv_manual_selection.visibility = View.VISIBLE
            ll_selection.visibility = View.VISIBLE
            // Records the mode in effect now as the manual choice, so turning follow-system off
            // keeps the current appearance.
            SharedPreferencesUtil.put("isDarkMode", isNightMode())
        }
    }

    // Only the checkmarks change here; which one shows depends solely on isNightMode().
    private fun changeMode() {
        if (isNightMode()) {
            //当前处于暗黑模式
            img_select_normal_mode.visibility = View.INVISIBLE
            img_select_dark_mode.visibility = View.VISIBLE
        } else {
            //当前处于正常模式
            img_select_normal_mode.visibility = View.VISIBLE
            img_select_dark_mode.visibility = View.INVISIBLE
        }
    }

    companion object {
        fun newInstance(context: Context) {
            val intent = Intent(context, NightModeActivity::class.java)
            context.startActivity(intent)
        }
    }
}
