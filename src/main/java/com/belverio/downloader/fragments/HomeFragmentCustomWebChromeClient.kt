/*
 * Links a HomeFragment's WebView events to its views and storage. Each progress step copies the
 * page URL into the address field and the current tab, resets the refresh button and moves the
 * progress bar. Received icons and titles are stored on the current tab, and background coroutines
 * then update the tab, add to history or tint the fab. Full-screen video is shown by laying the
 * custom view over the activity's decor view in landscape immersive mode. The earlier orientation
 * and UI flags are saved first, so onHideCustomView can restore them.
 */
package com.belverio.downloader.fragments

import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar

import com.belverio.downloader.R
import com.belverio.downloader.data.AppDatabase
import com.belverio.downloader.data.HistoryRepo
import com.belverio.downloader.helpers.toByteArray

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

typealias HomeWebChromeClient = HomeFragmentCustomWebChromeClient

open class HomeFragmentCustomWebChromeClient(private val homeFragment: HomeFragment) : WebChromeClient() {
    /**
     * Public read access to the private homeFragment.
     */
    val fragment get() = homeFragment
    /**
     * mCustomView and mCustomViewCallback are set by onShowCustomView and cleared by
     * onHideCustomView; the two saved originals are only overwritten on the next show.
     */
    var mCustomViewCallback: CustomViewCallback? = null
    var mOriginalOrientation: Int? = null
    var mOriginalSystemUiVisibility: Int? = null
    var mCustomView: View? = null

    /**
     * Returns a new blank 50x50 ARGB bitmap on each call, used as the poster before a video plays.
     */
    override fun getDefaultVideoPoster(): Bitmap? {
        return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        // if user closes Fragment manually while Loading of webpage
        if (!homeFragment.isAdded) return

        // The WebView's current URL goes into the address field on every progress step, not only
        // when loading finishes.
        homeFragment.requireView().findViewById<EditText>(R.id.txtSiteUrl)
            .setText(homeFragment.webView?.url)

        homeFragment.currentTab?.siteUrl = homeFragment.webView?.url
        // Puts the refresh button's image and tag back to the refresh state.
        homeFragment.requireView().findViewById<ImageView>(R.id.imgRefresh)
            .setImageResource(R.drawable.home_refresh)
        homeFragment.requireView().findViewById<ImageView>(R.id.imgRefresh).tag =
            "image_of_refresh"
       val progressBarLoading = homeFragment.requireView().findViewById<ProgressBar>(R.id.progressLoading)
        // A finished load (100) resets the bar to 0 so it does not stay full; a value of 45 shows
        // as 45.
        progressBarLoading.progress = if(newProgress == 100) 0 else newProgress
    }

    override fun onReceivedIcon(view: WebView?, icon: Bitmap?) {
        // if user closes Fragment manually while Loading of webpage
        if (!homeFragment.isAdded) return

        // Stored on the current tab before the jobs are launched; a null icon sets it to null.
        homeFragment.currentTab?.icon = icon?.toByteArray()

        val db = AppDatabase.getInstance(homeFragment.requireContext())

        val historyRepo = HistoryRepo.getInstance(db.historyDao())
        // The tab update and the history insert run as separate GlobalScope coroutines, so their
        // order is not fixed and they are not tied to the fragment's lifecycle.
        GlobalScope.launch {
            ReceivedIconTabUpdate(this@HomeFragmentCustomWebChromeClient).execute()
        }
        GlobalScope.launch {
            ReceivedIconHistoryInsert(this@HomeFragmentCustomWebChromeClient, historyRepo).execute()
        }

    }

    override fun onReceivedTitle(view: WebView?, title: String?) {

        // The title is read from the WebView, not from the title argument.
        homeFragment.currentTab?.title = view?.title
        GlobalScope.launch {
            ReceivedTitleTabUpdate(this@HomeFragmentCustomWebChromeClient).execute()
        }
        // The check is true when webView or its URL is null, so the fields are cleared in that
        // case too.
        if (homeFragment.webView?.url?.contains(".aajtak.") != true) {
            homeFragment.vimeoVideo = null
            homeFragment.m3U8VideoDetails = null

                // Unlike the other jobs here, the tint job is launched on the main dispatcher.
                GlobalScope.launch(Dispatchers.Main) {
                    ReceivedTitleFabTint(this@HomeFragmentCustomWebChromeClient).execute()
                }
        }

    }

    override fun onShowCustomView(
        view: View?,
        callback: CustomViewCallback?
    ) {
        // if a view is already shown, hide it instead of showing the new one
        if (mCustomView != null) {
            onHideCustomView()
            return
        }
        mCustomView = view
        // The original UI flags and orientation are saved before being overwritten, so
        // onHideCustomView can restore them.
        mOriginalSystemUiVisibility =
            homeFragment.activity?.window?.decorView?.systemUiVisibility
        mOriginalOrientation = homeFragment.activity?.requestedOrientation
        mCustomViewCallback = callback
        homeFragment.activity?.requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        (homeFragment.activity?.window?.decorView as? FrameLayout)?.addView(
            mCustomView,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        )
        // Hides the status and navigation bars while the video covers the decor view.
        homeFragment.activity?.window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_IMMERSIVE
    }

    /**
     * Needs an earlier onShowCustomView: the saved originals are force-unwrapped, so hiding before
     * any show throws.
     */
    override fun onHideCustomView() {
        (homeFragment.activity?.window?.decorView as? FrameLayout)?.removeView(mCustomView)

        mCustomView = null

        homeFragment.activity?.window?.decorView?.systemUiVisibility =
            mOriginalSystemUiVisibility!!

        homeFragment.activity?.requestedOrientation =
            mOriginalOrientation!!

        // The WebView is told the view is gone only after the layout, flags and orientation are
        // restored; then the callback is dropped.
        mCustomViewCallback?.onCustomViewHidden()

        mCustomViewCallback = null

    }


}
