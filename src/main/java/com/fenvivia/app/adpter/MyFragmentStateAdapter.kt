/*
 * Serves a fixed, prebuilt list of fragments as ViewPager2 pages, with one constructor for each
 * host FragmentStateAdapter accepts: an activity, a fragment, or a manager with its lifecycle.
 */
package com.fenvivia.app.adpter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class MyFragmentStateAdapter : FragmentStateAdapter {

    private var mFragments: List<Fragment>

    constructor(fragmentActivity: FragmentActivity, mFragments: List<Fragment>)
            : super(fragmentActivity) {
        this.mFragments = mFragments
    }

    constructor(fragment: Fragment, mFragments: List<Fragment>) : super(fragment) {
        this.mFragments = mFragments
    }

    constructor(
        fragmentManager: FragmentManager,
        lifecycle: Lifecycle,
        mFragments: List<Fragment>
    ) : super(fragmentManager, lifecycle) {
        this.mFragments = mFragments
    }

    /**
     * Hands back the prebuilt instance rather than a new one, so list order is page order and list
     * size is the page count.
     */
    override fun createFragment(position: Int): Fragment = mFragments[position]

    override fun getItemCount(): Int = mFragments.size
}
