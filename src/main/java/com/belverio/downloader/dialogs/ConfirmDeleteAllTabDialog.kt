/*
 * Confirmation dialog for deleting all tabs, reporting the choice through a
 * ConfirmDeleteDialog.OnButtonClick callback that must be set before a click. onCreateDialog
 * inflates the layout, locates the delete and cancel buttons, registers this fragment as their
 * listener and returns an AlertDialog with a transparent window. A click dismisses the dialog,
 * then calls onDeleteClick or onCancelClick depending on which button fired.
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

class ConfirmDeleteAllTabDialog : DialogFragment(), View.OnClickListener {
    private lateinit var btnDelete: Button
    private lateinit var btnCancel: Button
    private lateinit var confirmDeleteAllTabView: View
    /**
     * Must be assigned by the caller before the dialog is used; reading it unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onButtonClick: ConfirmDeleteDialog.OnButtonClick
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = LayoutInflater.from(activity!!)
        confirmDeleteAllTabView =inflater.inflate(R.layout.dialog_confirm_delete_all, null)
        val dialogBuilder = AlertDialog.Builder(activity!!)
        dialogBuilder.setView(confirmDeleteAllTabView)
        initControls()
        setListener()
        val alertDialog = dialogBuilder.create()
        // Clearing the window background leaves only the custom layout visible instead of the
        // stock dialog frame.
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        return alertDialog
    }


    override fun onClick(v: View?) {
        // Views other than the two buttons are ignored after this dismissal, so no callback fires
        // for them.
        this.dismissAllowingStateLoss()
        if (v == btnDelete) {
            onButtonClick.onDeleteClick()
        } else if (v == btnCancel) {
            onButtonClick.onCancelClick()
        }
    }

    /**
     * The transaction tolerates lost state, so showing after the host saved its instance state
     * does not crash; failures are only printed.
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
            // Enables drawing of system bar backgrounds, which the statusBarColor assignment needs
            // to show while the dialog is open.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(activity!!, R.color.colorGradientBottom)

        }
    }
    /**
     * Called from onCreateDialog after the layout is inflated; both ids must exist in that layout
     * or the lateinit buttons get null.
     */
    private fun initControls() {
        btnDelete = confirmDeleteAllTabView.findViewById(R.id.btn_delete)
        btnCancel = confirmDeleteAllTabView.findViewById(R.id.btn_cancel)
    }

    private fun setListener() {
        btnDelete.setOnClickListener(this)
        btnCancel.setOnClickListener(this)
    }
}
