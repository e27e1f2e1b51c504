/*
 * Shows a two-button delete confirmation as a DialogFragment and reports the choice through the
 * OnButtonClick callback. onCreateDialog inflates the layout, binds both buttons and registers
 * this class as their click listener before building the AlertDialog. onClick then calls the
 * matching callback method and dismisses the dialog.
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

class ConfirmDeleteDialog : DialogFragment(), View.OnClickListener {
    private lateinit var btnCancel: Button
    private lateinit var btnDelete: Button
    private lateinit var confirmDeleteView: View
    /**
     * Must be assigned by the host before either button is tapped, because reading an unset
     * lateinit property throws.
     */
    lateinit var onButtonClick: OnButtonClick

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        confirmDeleteView = LayoutInflater.from(activity!!)
            .inflate(R.layout.dialog_confirm_delete, null)

        val builder = AlertDialog.Builder(activity!!)
        builder.setView(confirmDeleteView)

        // Runs after inflation because both helpers read confirmDeleteView, and initControls must
        // come first since setListener uses the buttons it binds.
        initControls()
        setListener()

        val dialog = builder.create()
        // A transparent window background leaves the inflated layout as the only visible
        // background.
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
     * Adds the fragment with commitAllowingStateLoss so the transaction can still be committed
     * after the host has saved its state; any exception is printed rather than rethrown.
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

        // The window is available here because onCreateDialog has already built the dialog.
        val window = dialog?.window

        // Color the status bar
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(activity!!, R.color.colorGradientBottom)
        }
    }

    private fun initControls() {
        btnCancel = confirmDeleteView.findViewById(R.id.btn_cancel)
        btnDelete = confirmDeleteView.findViewById(R.id.btn_delete)
    }

    private fun setListener() {
        btnDelete.setOnClickListener(this)
        btnCancel.setOnClickListener(this)
    }

    // Callback
    interface OnButtonClick {
        fun onDeleteClick()

        fun onCancelClick()
    }

}
