/*
 * Shows the downloaded-files screen: a title bar with a back button, a delete icon and a
 * select-all checkbox, above a three-page ViewPager linked to tabs. onCreateView stores the
 * inflated layout in downloadView, which every later lookup reads, so onViewCreated must come
 * after it. On view creation the bar is reset, click and adapter listeners are wired, and the
 * pager is built. Child fragments get this fragment through static setters and register their
 * delete handlers in the companion fields. onClick then routes to one of those handlers by the
 * pager's current index: 0, 1 or 2.
 */
package com.belverio.downloader.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.belverio.downloader.MainActivity
import com.belverio.downloader.R
import com.belverio.downloader.adapters.DownloadedOthersAdapter
import com.belverio.downloader.adapters.DownloadedPagerAdapter
import com.belverio.downloader.adapters.DownloadedPhotosAdapter
import com.belverio.downloader.adapters.DownloadedVideoAdapter
import com.belverio.downloader.helpers.AdHelper
import com.belverio.downloader.interfaces.OnDeleteOperationSelect
import com.belverio.downloader.interfaces.OnNeedToChangeFragment

class DownloadFragment : Fragment(), View.OnClickListener {
    /**
     * Page the pager moves to at the end of showTabs. Index 0 routes to the video handler, 1 to
     * photos and 2 to others, following onClick.
     */
    var initialPage: Int = 0
    /*
    * Use to fill data action bar
    * */
    lateinit var downloadView: View

    /*
    * Use as an helper class for ads
    * */
    private val adHelper = AdHelper.getInstance()
    /**
     * Assigns downloadView, which is lateinit, so reading it before this runs throws.
     */
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        downloadView = inflater.inflate(R.layout.fragment_download, container, false)
        return downloadView

    }

    /**
     * Order matters: the bar is reset first, then listeners are attached, and the pager and tabs
     * are built last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showSimpleView()
        setListener()
        showTabs()
    }

    // Hide the select-all checkbox and show the title
    private fun showSimpleView() {
        downloadView.findViewById<CheckBox>(R.id.checkboxAll).visibility = View.GONE
        downloadView.findViewById<TextView>(R.id.lblTitle).text = getString(R.string.downloaded)
    }

    /**
     * Re-runs the bar reset and rebuilds the tabs on each hint change; showTabs uses requireView,
     * so this relies on the view already existing.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        showSimpleView()
        showTabs()
    }

    // Delete listeners of the child fragments
    companion object {
        /**
         * Static fields, so all instances share one set of handlers. Each stays null until a child
         * registers, and the ?. calls then make the click do nothing.
         */
        var onVideoDeleteOperationSelect: OnDeleteOperationSelect? = null
        var onPhotosDeleteOperationSelect: OnDeleteOperationSelect? = null
        var onOtherDeleteOpearationSelect: OnDeleteOperationSelect? = null
    }

    /*
    * Handle delete and select-all clicks for the current tab
    * */
    override fun onClick(p0: View?) {


        // Compares the clicked view to views looked up again in downloadView; a match needs
        // findViewById to return the same instance that was given the listener.
        when (p0) {
            downloadView.findViewById<ImageView>(R.id.imgDelete) -> {
                // For example, a delete tap while the pager shows page 1 calls only the photos
                // handler; any index outside 0 to 2 matches no branch.
                when (requireView().findViewById<ViewPager>(R.id.viewPagerVideoPhotos).currentItem) {
                    0 -> {
                        onVideoDeleteOperationSelect?.onDeleteButtonClick()
                    }
                    1 -> {
                        onPhotosDeleteOperationSelect?.onDeleteButtonClick()
                    }
                    2 -> {
                        onOtherDeleteOpearationSelect?.onDeleteButtonClick()
                    }
                }
            }
            downloadView.findViewById<CheckBox>(R.id.checkboxAll) -> {
                when (requireView().findViewById<ViewPager>(R.id.viewPagerVideoPhotos).currentItem) {
                    0 -> {
                        // Reads isChecked after the click has already toggled the box, so the
                        // handler gets the new state.
                        onVideoDeleteOperationSelect?.onAllSelect(downloadView.findViewById<CheckBox>(R.id.checkboxAll).isChecked)
                    }
                    1 -> {
                        onPhotosDeleteOperationSelect?.onAllSelect(downloadView.findViewById<CheckBox>(R.id.checkboxAll).isChecked)

                    }
                    2 -> {
                        onOtherDeleteOpearationSelect?.onAllSelect(downloadView.findViewById<CheckBox>(R.id.checkboxAll).isChecked)

                    }
                }
            }
        }
    }

    /*
    * Show tabs of download fragment
    * */
    private fun showTabs() {

        // Pass the object of download fragments to child fragments
        VideoFragment.downloadFragment = this
        PhotosFragment.downloadFragment = this
        OthersFragment.downloadFragment = this

        // Pass the child fragments to pagerAdapter and set
        requireView().findViewById<ViewPager>(R.id.viewPagerVideoPhotos).adapter = DownloadedPagerAdapter(childFragmentManager)

        // connect tabs with viewpager
        requireView().findViewById<TabLayout>(R.id.tabVideoPhotos).setupWithViewPager(requireView().findViewById(R.id.viewPagerVideoPhotos))

        // A fresh adapter is set on each call, so every call returns the pager to initialPage,
        // with a smooth scroll.
        requireView().findViewById<ViewPager>(R.id.viewPagerVideoPhotos).setCurrentItem(initialPage, true)
        requireView().findViewById<ImageView>(R.id.imgBack).setOnClickListener {

            activity?.onBackPressed()
        }
    }

    /*
    * Set listener
    * */
    private fun setListener() {
        // Hands the same listener object to all three downloaded-item adapter classes.
        DownloadedVideoAdapter.onNeedToChangeFragment = onNeedToChangeFragment
        DownloadedPhotosAdapter.onNeedToChangeFragment = onNeedToChangeFragment
        DownloadedOthersAdapter.onNeedToChangeFragment = onNeedToChangeFragment
        downloadView.findViewById<CheckBox>(R.id.checkboxAll).setOnClickListener(this)
        downloadView.findViewById<ImageView>(R.id.imgDelete).setOnClickListener(this)
    }

    private val onNeedToChangeFragment = object : OnNeedToChangeFragment {
        override fun changeFragment() {
            // Casts the host activity to MainActivity and passes the home navigation id to
            // AdHelper.showAd.
            adHelper.showAd(requireContext(), null, activity as MainActivity, R.id.navigation_home)
        }
    }
}
