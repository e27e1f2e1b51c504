/*
 * Gives the downloaded screen's pager three pages, making a new fragment per position and
 * labelling tabs from a fixed array whose size is the page count; with
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen is resumed.
 */
package com.belverio.downloader.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.belverio.downloader.fragments.OthersFragment
import com.belverio.downloader.fragments.PhotosFragment
import com.belverio.downloader.fragments.VideoFragment

/**
 * The three pages of the downloaded screen, in the order DownloadFragment.onClick routes by:
 * 0 videos, 1 photos, 2 others.
 */
class DownloadedPagerAdapter(fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val titles = arrayOf("Videos", "Photos", "Others")

    override fun getItem(position: Int): Fragment {
        return when (position) {
            // Any position past 1 yields OthersFragment.
            0 -> VideoFragment()
            1 -> PhotosFragment()
            else -> OthersFragment()
        }
    }

    override fun getCount(): Int {
        return titles.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        // Throws for a position outside 0 to 2.
        return titles[position]
    }
}
