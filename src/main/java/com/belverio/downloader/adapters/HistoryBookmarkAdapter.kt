/*
 * Gives the start page's pager a new HistoryFragment or BookmarkFragment per position, two pages
 * in all, with tab titles read from string resources through DownloaderPro.mInstance rather than a
 * passed-in context.
 */
package com.belverio.downloader.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.belverio.downloader.R
import com.belverio.downloader.app.DownloaderPro
import com.belverio.downloader.fragments.BookmarkFragment
import com.belverio.downloader.fragments.HistoryFragment

/**
 * The start page's two pages: 0 History, 1 Bookmarks.
 */
class HistoryBookmarkAdapter(fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Every position but 0 gives the bookmarks page.
     */
    override fun getItem(position: Int): Fragment =
        if (position == 0) HistoryFragment() else BookmarkFragment()

    override fun getCount(): Int = 2

    override fun getPageTitle(position: Int): CharSequence =
        DownloaderPro.mInstance.getString(if (position == 0) R.string.history else R.string.bookmarks)
}
