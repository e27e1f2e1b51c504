/*
 * Shows a two-button confirmation built from the exit layout and reports the choice through
 * ConfirmDeleteDialog.OnButtonClick, reusing that interface. The exit button maps to onDeleteClick
 * and the cancel button to onCancelClick. Setup follows the same order as the delete dialog:
 * inflate, bind the buttons, attach this listener, then build a dialog with a transparent
 * background.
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

class ConfirmExitDialog : DialogFragment(), View.OnClickListener {
    private lateinit var confirmExitView: View
    private lateinit var btnYes: Button
    private lateinit var btnNo: Button
    /**
     * Must be set before a button is tapped; onClick reads it with no check.
     */
    lateinit var onButtonClick: ConfirmDeleteDialog.OnButtonClick

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        confirmExitView = LayoutInflater.from(activity!!)
            .inflate(R.layout.dialog_confirm_exit, null)

        val builder = AlertDialog.Builder(activity!!)
        builder.setView(confirmExitView)

        initControls()
        // setListener depends on initControls having bound btnYes and btnNo first.
        setListener()

        val dialog = builder.create()
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onClick(v: View?) {
        // Dismissal is requested before the callback runs, so it happens even when the click
        // matches neither button.
        dismissAllowingStateLoss()
        if (v == btnYes)
            onButtonClick.onDeleteClick()
        else if (v == btnNo)
            onButtonClick.onCancelClick()
    }

    /**
     * Commits with state loss allowed, so showing is not blocked once the host's state is saved; a
     * failing transaction is only printed.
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

        // Null only when no dialog was created; the status bar color is applied only when a window
        // exists.
        val window = dialog?.window

        // Color the status bar
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(activity!!, R.color.colorGradientBottom)
        }
    }

    private fun initControls() {
        btnYes = confirmExitView.findViewById(R.id.btn_exit)
        btnNo = confirmExitView.findViewById(R.id.btn_cancel)
    }

    private fun setListener() {
        btnYes.setOnClickListener(this)
        btnNo.setOnClickListener(this)
    }
}
