/*
 * Supplies an intro pager with a fixed four pages, each an IntroFragment made for its position 0
 * to 3, resuming only the visible page.
 */
package com.belverio.downloader.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.belverio.downloader.fragments.IntroFragment

class IntroAdapter(fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        return IntroFragment.newInstance(position)
    }

    override fun getCount(): Int {
        return 4
    }
}
