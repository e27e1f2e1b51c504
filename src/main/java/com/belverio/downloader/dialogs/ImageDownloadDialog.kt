/*
 * Offers five image actions (view, open in new tab, save, share, copy link) in a dialog and hands
 * the tapped one to a callback set by the caller, then dismisses itself. onCreateDialog inflates
 * the layout into an AlertDialog with a transparent window background, binds the five labels, and
 * registers this fragment as their one shared click listener. onClick works out which label was
 * tapped by identity. The caller must assign onImageDownloadOptionChoose before any tap.
 */
package com.belverio.downloader.dialogs

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.belverio.downloader.R

class ImageDownloadDialog : DialogFragment(), View.OnClickListener {

    private lateinit var imageDownloadView: View

    /**
     * Set by the caller after constructing the dialog; if a label is tapped while this is unset,
     * onClick throws UninitializedPropertyAccessException.
     */
    lateinit var onImageDownloadOptionChoose: OnImageDownloadOptionChoose

    private lateinit var lblViewImage: TextView
    private lateinit var lblOpenInNewTab: TextView
    private lateinit var lblSaveImage: TextView
    private lateinit var lblShareImage: TextView
    private lateinit var lblCopyLink: TextView


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layoutInflater = LayoutInflater.from(activity!!)
        imageDownloadView = layoutInflater.inflate(R.layout.dialog_image_download, null)
        val builder = AlertDialog.Builder(activity!!)
        builder.setView(imageDownloadView)

        // initControls must run before setListener, which reads the lateinit labels it assigns;
        // both depend on imageDownloadView being inflated just above.
        initControls()
        setListener()

        val alertDialog = builder.create()
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return alertDialog
    }


    /**
     * Commits the add with commitAllowingStateLoss so it still goes through after the host has
     * saved its state; any exception is only printed, so the dialog may quietly not appear.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (ex: Exception) {
            println(ex.message)
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The safe calls skip styling when there is no dialog or window;
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for statusBarColor to take effect.
        dialog?.let { dialog ->
            dialog.window?.let { window ->
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = ContextCompat.getColor(activity!!, R.color.colorGradientBottom)
            }
        }
    }

    override fun onClick(v: View?) {
        // Views compare by identity here, so a branch matches only the exact label instance bound
        // in initControls; any other view matches no branch and just falls through to the dismiss.
        when (v) {
            lblViewImage -> {
                onImageDownloadOptionChoose.onImageView()
            }

            lblOpenInNewTab -> {
                onImageDownloadOptionChoose.onOpenInNewTab()
            }

            lblSaveImage -> {
                onImageDownloadOptionChoose.onSaveImage()
            }

            lblShareImage -> {
                onImageDownloadOptionChoose.onShareImage()
            }

            lblCopyLink -> {
                onImageDownloadOptionChoose.onCopyToClipboard()
            }
        }
        // Runs after every click, matched or not; allowing state loss avoids an exception if the
        // host has already saved its state.
        dismissAllowingStateLoss()
    }

    private fun initControls() {
        lblViewImage = imageDownloadView.findViewById(R.id.lbl_view_image)
        lblOpenInNewTab = imageDownloadView.findViewById(R.id.lbl_open_in_new_tab)
        lblSaveImage = imageDownloadView.findViewById(R.id.lbl_save_image)
        lblShareImage = imageDownloadView.findViewById(R.id.lbl_share_image)
        lblCopyLink = imageDownloadView.findViewById(R.id.lbl_copy_link)
    }


    private fun setListener() {
        lblViewImage.setOnClickListener(this)
        lblOpenInNewTab.setOnClickListener(this)
        lblSaveImage.setOnClickListener(this)
        lblShareImage.setOnClickListener(this)
        lblCopyLink.setOnClickListener(this)
    }

    interface OnImageDownloadOptionChoose {
        fun onImageView()
        fun onOpenInNewTab()
        fun onSaveImage()
        fun onShareImage()
        fun onCopyToClipboard()
    }

}
