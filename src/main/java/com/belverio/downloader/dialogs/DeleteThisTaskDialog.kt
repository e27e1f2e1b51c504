/*
 * Shows a delete confirmation whose title names the item taken from the fragment arguments, and
 * reports the choice through ConfirmDeleteDialog.OnButtonClick. It inflates the same layout as
 * ConfirmDeleteDialog and then runs initControls, setListener and fillData in that order. Each
 * button click calls the callback first and then dismisses, so onButtonClick must be assigned
 * before the dialog is used.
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
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.belverio.downloader.R

class DeleteThisTaskDialog : DialogFragment(), View.OnClickListener {
    private lateinit var lblTitle: TextView
    private lateinit var btnCancel: Button
    private lateinit var btnDelete: Button
    private lateinit var deleteThisTaskView: View
    /**
     * Lateinit with no default; an unset value throws on the first click.
     */
    lateinit var onButtonClick: ConfirmDeleteDialog.OnButtonClick

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        deleteThisTaskView = LayoutInflater.from(activity!!)
            .inflate(R.layout.dialog_confirm_delete, null)

        val builder = AlertDialog.Builder(activity!!)
        builder.setView(deleteThisTaskView)

        initControls()
        setListener()
        // fillData must follow initControls because it writes to lblTitle, which is bound only
        // there.
        fillData()

        val dialog = builder.create()
        // Clearing the window background leaves only the inflated layout's own background visible.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onClick(v: View?) {
        when (v) {
            btnCancel -> {
                onButtonClick.onCancelClick()
                dismissAllowingStateLoss()
            }
            btnDelete -> {
                onButtonClick.onDeleteClick()
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Adds the fragment through a transaction committed with state loss allowed, so it is not
     * refused after the host saves its state; exceptions are printed, not thrown.
     */
    override fun show(manager: FragmentManager, tag: String?) {

        try {
            val transaction = manager.beginTransaction()
            transaction.add(this, tag)
            transaction.commitAllowingStateLoss()
        } catch (e: Exception) {
            println(e.message)
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Read after super.onActivityCreated, when onCreateDialog has already produced the dialog.
        val window = dialog?.window

        // Color the status bar
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(activity!!, R.color.colorGradientBottom)
        }
    }

    private fun initControls() {
        btnCancel = deleteThisTaskView.findViewById(R.id.btn_cancel)
        btnDelete = deleteThisTaskView.findViewById(R.id.btn_delete)
        // lbl_title must exist in the shared delete layout, or the later text assignment fails.
        lblTitle = deleteThisTaskView.findViewById(R.id.lbl_title)
    }

    private fun setListener() {
        btnDelete.setOnClickListener(this)
        btnCancel.setOnClickListener(this)
    }

    private fun fillData() {
        // Uses "this" when there are no arguments or no "selected_task" entry; for example, an
        // argument of "clip.mp4" yields "clip.mp4", while a missing one yields "this".
        val title = arguments?.getString("selected_task") ?: "this"

        // The chosen title is passed as the format argument of R.string.delete__task.
        lblTitle.text = getString(R.string.delete__task, title)
    }


}
