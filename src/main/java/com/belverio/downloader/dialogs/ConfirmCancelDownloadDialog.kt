/*
 * Confirmation dialog for cancelling a download, with a delete button and a cancel button whose
 * clicks go to a ConfirmDeleteDialog.OnButtonClick callback. onCreateDialog inflates the layout,
 * then initControls finds the buttons and setListener wires them to this fragment before the
 * AlertDialog is built. The caller must assign onButtonClick before any button is clicked. show
 * adds the fragment in a transaction that tolerates lost state, and onActivityCreated then tints
 * the status bar while the dialog is up.
 */
package com.belverio.downloader.dialogs

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.belverio.downloader.R

class ConfirmCancelDownloadDialog : DialogFragment(), View.OnClickListener {
    private lateinit var btnDelete: Button
    private lateinit var btnCancel: Button
    private lateinit var confirmCancelDownloadView: View
    /**
     * Lateinit with no default, so a click before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onButtonClick: ConfirmDeleteDialog.OnButtonClick
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = LayoutInflater.from(activity!!)
        // No parent is passed because the AlertDialog supplies the container once setView is
        // called.
        confirmCancelDownloadView =inflater.inflate(R.layout.dialog_confirm_cancel_download, null)
        val dialogBuilder = AlertDialog.Builder(activity!!)
        dialogBuilder.setView(confirmCancelDownloadView)
        // initControls must run after inflation since it reads the inflated view, and setListener
        // after it since it uses the found buttons.
        initControls()
        setListener()
        val alertDialog = dialogBuilder.create()
        // A transparent window background keeps the default dialog frame from drawing behind the
        // custom layout.
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        return alertDialog
    }


    override fun onClick(v: View?) {
        // Dismissal happens first, so the dialog closes whichever button was pressed and even if
        // the callback throws.
        this.dismissAllowingStateLoss()
        if (v == btnDelete) {
            onButtonClick.onDeleteClick()
        } else if (v == btnCancel) {
            onButtonClick.onCancelClick()
        }
    }

    /**
     * commitAllowingStateLoss lets the dialog be shown after the host saved its state without
     * throwing; any other exception is printed and the dialog simply does not appear.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft = manager.beginTransaction()

            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (e: Exception) {
            println(e.message)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val window = dialog?.window
        if (window != null) {
            // The status bar color set below only takes effect because this flag lets the window
            // draw system bar backgrounds.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(activity!!, R.color.colorGradientBottom)

        }
    }
    private fun initControls() {
        btnDelete = confirmCancelDownloadView.findViewById(R.id.btn_delete)
        btnCancel = confirmCancelDownloadView.findViewById(R.id.btn_cancel)
    }

    private fun setListener() {
        btnDelete.setOnClickListener(this)
        btnCancel.setOnClickListener(this)
    }
}
