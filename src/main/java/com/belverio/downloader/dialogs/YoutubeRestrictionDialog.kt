/*
 * Shows a dialog of one close image and eight site rows, and hands a chosen site back to its host.
 * onCreateDialog inflates the layout and registers this fragment as the click listener of all nine
 * views. onClick finds which view was tapped, writes that site's address into the shared static
 * HomeFragment.externalLink, calls onOtherSiteSelect and then dismisses. The host must assign
 * onOtherSiteSelect before a site row can be tapped.
 */
package com.belverio.downloader.dialogs

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.belverio.downloader.R
import com.belverio.downloader.fragments.HomeFragment

class YoutubeRestrictionDialog : DialogFragment(), View.OnClickListener {

    /**
     * Assigned only in onCreateDialog. setListener and onClick both read it, so neither may run
     * before inflation.
     */
    private lateinit var youtubeRestrictionView: View
    /**
     * Late-initialised and never set here. If the host leaves it unassigned, tapping a site row
     * throws UninitializedPropertyAccessException, while the close image still works.
     */
    lateinit var onOtherSiteSelect: OnOtherSiteSelect

    interface OnOtherSiteSelect {
        fun onSiteSelect()
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The parent is null because the AlertDialog supplies the container. activity!! throws if
        // the fragment is not attached.
        youtubeRestrictionView = LayoutInflater.from(activity!!).inflate(
            R.layout.dialog_youtube_restriction, null
        )
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity!!)
        builder.setView(youtubeRestrictionView)
        // Must come after inflation, because it looks up child views inside
        // youtubeRestrictionView.
        setListener()

        val mAlertDialog = builder.create()
        mAlertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return mAlertDialog
    }

    override fun onClick(v: View?) {
        // Each branch calls findViewById again and compares the result with v. For views this
        // equality is identity, so only the registered child matches.
        when (v) {
            // The close branch is empty, so a tap there only reaches the dismiss below.
            youtubeRestrictionView.findViewById<ImageView>(R.id.imgClose) -> {
            }
            youtubeRestrictionView.findViewById<LinearLayout>(R.id.linearDailymotion) -> {
                // The link is stored before the callback runs, so it is already set when
                // onSiteSelect is called.
                HomeFragment.externalLink = "https://www.dailymotion.com/"
                onOtherSiteSelect.onSiteSelect()
            }
            youtubeRestrictionView.findViewById<LinearLayout>(R.id.linearVimeo) -> {
                HomeFragment.externalLink = "https://vimeo.com/categories"
                onOtherSiteSelect.onSiteSelect()
            }
            youtubeRestrictionView.findViewById<LinearLayout>(R.id.linearTwitter) -> {
                HomeFragment.externalLink = "https://www.twitter.com/"
                onOtherSiteSelect.onSiteSelect()
            }
            youtubeRestrictionView.findViewById<LinearLayout>(R.id.linearTumbler) -> {
                HomeFragment.externalLink = "https://www.tumblr.com/"
                onOtherSiteSelect.onSiteSelect()
            }
            youtubeRestrictionView.findViewById<LinearLayout>(R.id.linearShareChat) -> {
                HomeFragment.externalLink = "https://www.sharechat.com/"
                onOtherSiteSelect.onSiteSelect()
            }
            youtubeRestrictionView.findViewById<LinearLayout>(R.id.linearFacebook) -> {
                HomeFragment.externalLink = "https://www.facebook.com/facebookapp/video_grid/"
                onOtherSiteSelect.onSiteSelect()
            }
            youtubeRestrictionView.findViewById<LinearLayout>(R.id.linearInstagram) -> {
                HomeFragment.externalLink = "https://www.instagram.com/instagram/?hl=en"
                onOtherSiteSelect.onSiteSelect()
            }
            youtubeRestrictionView.findViewById<LinearLayout>(R.id.linearTubidy) -> {
                HomeFragment.externalLink = "https://www.tubidy.mobi/"
                onOtherSiteSelect.onSiteSelect()
            }
        }
        // Runs after every tap, including the close image and any view that matches no branch.
        dismissAllowingStateLoss()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    // Adds the dialog allowing state loss; failures are ignored
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (e: Exception) {
        }
    }

    /**
     * Registers all nine views. Each id must exist in the inflated layout, or findViewById yields
     * null and setOnClickListener throws.
     */
    private fun setListener() {
        youtubeRestrictionView.findViewById<View>(R.id.imgClose).setOnClickListener(this)
        youtubeRestrictionView.findViewById<View>(R.id.linearDailymotion).setOnClickListener(this)
        youtubeRestrictionView.findViewById<View>(R.id.linearVimeo).setOnClickListener(this)
        youtubeRestrictionView.findViewById<View>(R.id.linearTwitter).setOnClickListener(this)
        youtubeRestrictionView.findViewById<View>(R.id.linearTumbler).setOnClickListener(this)
        youtubeRestrictionView.findViewById<View>(R.id.linearShareChat).setOnClickListener(this)
        youtubeRestrictionView.findViewById<View>(R.id.linearFacebook).setOnClickListener(this)
        youtubeRestrictionView.findViewById<View>(R.id.linearInstagram).setOnClickListener(this)
        youtubeRestrictionView.findViewById<View>(R.id.linearTubidy).setOnClickListener(this)
    }
}
