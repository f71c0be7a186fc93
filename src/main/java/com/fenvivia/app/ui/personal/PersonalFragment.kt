/*
 * Builds a personal-center screen that sends each tap either to a login screen or to a feature
 * screen, depending on whether a stored "Authorization" string is non-empty. lazyLoad does all
 * setup: it wires the click listeners, asks the view model for user info when a token is stored,
 * and observes the view model's user data to fill the nickname and avatar and set the shared
 * Constants.mobile. Events from the event bus either ask for user info again or reset the header
 * to its logged-out state, so the header follows login changes made elsewhere.
 */
package com.fenvivia.app.ui.personal

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.seldato.common.base.BaseLazyFragment
import com.seldato.common.base.EventMessage
import com.seldato.common.utils.ImageLoadUtil
import com.seldato.common.utils.SharedPreferencesUtil
import com.fenvivia.app.Constants
import com.fenvivia.app.R
import com.fenvivia.app.ui.WebViewActivity
import com.fenvivia.app.ui.login.OneKeyLoginActivity
import com.fenvivia.app.ui.personal.viewmodel.UserViewModel
import com.fenvivia.app.ui.shop.CouponActivity
import com.fenvivia.app.ui.shop.OrderActivity
import kotlinx.android.synthetic.main.fragment_personal.*

/**
 * A simple [Fragment] subclass.
 * Use the [PersonalFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class PersonalFragment : BaseLazyFragment() {

    // Created on first access, so the view model comes into being only when lazyLoad or an event
    // handler first touches it.
    private val mViewModel: UserViewModel by lazy {
        createViewModel(UserViewModel::class)
    }

    companion object {
        fun newInstance() = PersonalFragment()
    }

    override fun bindLayout(): Int {
        return R.layout.fragment_personal
    }

    // Returning true makes the base class register this fragment for events, which then arrive in
    // onReceiveEvent.
    override fun isRegisteredEventBus(): Boolean {
        return true
    }

    // Each protected entry reads the token when it is tapped, not once at setup, so a login done
    // after setup takes effect without rewiring the listeners.
    override fun lazyLoad() {
        tv_my_order.setOnClickListener {
            // An empty or absent token (the default is "") sends the user to login; any non-empty
            // value counts as logged in, and the value itself is not checked here.
            if (TextUtils.isEmpty(
                    SharedPreferencesUtil.get(
                        "Authorization",
                        ""
                    )
                )
            ) {
                OneKeyLoginActivity.newInstance(mContext)
            } else {
                OrderActivity.newInstance(mContext)
            }
        }

        ll_my_account.setOnClickListener {
            if (TextUtils.isEmpty(
                    SharedPreferencesUtil.get(
                        "Authorization",
                        ""
                    )
                )
            ) {
                OneKeyLoginActivity.newInstance(mContext)
            } else {
                // The true flag is passed through to CouponActivity, which decides what it means.
                CouponActivity.newInstance(mContext, true)
            }
        }

        // About, welfare, help and customer service open without a login check.
        ll_about.setOnClickListener {
            AboutActivity.newInstance(mContext)
        }

        ll_welfare.setOnClickListener {
            WebViewActivity.newInstance(mContext, "https://www.app.example/welfare")
        }

        ll_help.setOnClickListener {
            HelpCenterActivity.newInstance(mContext)
        }

        ll_service.setOnClickListener {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call,
            // so no call permission is needed.
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:400-000-0000")
            startActivity(intent)
        }

        ll_setting.setOnClickListener {
            if (TextUtils.isEmpty(
                    SharedPreferencesUtil.get(
                        "Authorization",
                        ""
                    )
                )
            ) {
                OneKeyLoginActivity.newInstance(mContext)
            } else {
                SettingActivity.newInstance(mContext)
            }
        }

        tv_my_course.setOnClickListener {
            if (TextUtils.isEmpty(
                    SharedPreferencesUtil.get(
                        "Authorization",
                        ""
                    )
                )
            ) {
                OneKeyLoginActivity.newInstance(mContext)
            } else {
                MyCourseActivity.newInstance(mContext)
            }
        }

        tv_my_favorites.setOnClickListener {
            if (TextUtils.isEmpty(
                    SharedPreferencesUtil.get(
                        "Authorization",
                        ""
                    )
                )
            ) {
                OneKeyLoginActivity.newInstance(mContext)
            } else {
                MyFavoriteActivity.newInstance(mContext)
            }
        }

        img_avatar.setOnClickListener {
            if (TextUtils.isEmpty(
                    SharedPreferencesUtil.get(
                        "Authorization",
                        ""
                    )
                )
            ) {
                OneKeyLoginActivity.newInstance(mContext)
            } else {
                ProfileEditActivity.newInstance(mContext)
            }
        }

        // Tapping the nickname while logged in does nothing; only the avatar leads to profile
        // editing.
        tv_nickname.setOnClickListener {
            if (TextUtils.isEmpty(
                    SharedPreferencesUtil.get(
                        "Authorization",
                        ""
                    )
                )
            ) {
                OneKeyLoginActivity.newInstance(mContext)
            }
        }

        // With no token, no request is made, and the header shows whatever the observer below
        // delivers, if anything.
        if (!TextUtils.isEmpty(
                SharedPreferencesUtil.get(
                    "Authorization",
                    ""
                )
            )
        )
            mViewModel.getUserInfo()

        // A null user clears Constants.mobile and shows the login prompt with the default avatar,
        // the same reset that event code 2 applies.
        mViewModel.userBean.observe(this) {
            if (null != it) {
                Constants.mobile = it.mobile
                tv_nickname.text = it.nickName
                ImageLoadUtil.loadImage(mContext, it.image, img_avatar)
            } else {
                Constants.mobile = ""
                tv_nickname.text = getString(R.string.login_immediately)
                ImageLoadUtil.loadImage(mContext, R.drawable.ic_default_avatar, img_avatar)
            }
        }
    }

    override fun onReceiveEvent(event: EventMessage<*>) {
        super.onReceiveEvent(event)
        // Codes 1 and 259 both fetch user info again, and the result reaches the header through
        // the observer in lazyLoad. Code 2 resets the header directly and leaves the view model
        // alone, so userBean keeps its last value. Other codes are ignored.
        when (event.code) {
            1 -> {
                mViewModel.getUserInfo()
            }
            2 -> {
                Constants.mobile = ""
                tv_nickname.text = getString(R.string.login_immediately)
                ImageLoadUtil.loadImage(mContext, R.drawable.ic_default_avatar, img_avatar)
            }
            259 -> {
                mViewModel.getUserInfo()
            }
        }
    }
}
