/*
 * Shows a confirmation dialog for clearing history, with Cancel and Delete buttons that report to
 * a caller-supplied callback and then close the dialog. onCreateDialog inflates the layout, binds
 * the views, makes this fragment their click listener and fills the labels from the arguments
 * bundle, in that order because each later step reads the lateinit views. The caller must assign
 * onButtonClick before either button can be tapped. The title text, and whether the are-you-sure
 * line shows, come from optional arguments.
 */
package com.belverio.downloader.dialogs

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.belverio.downloader.R

class HistoryDeleteDialog : DialogFragment(), View.OnClickListener {

    private lateinit var historyDeleteView: View
    /**
     * Assigned by the caller after construction; reading it before assignment throws
     * UninitializedPropertyAccessException, so it has to be set before the dialog is shown.
     */
    lateinit var onButtonClick: ConfirmDeleteDialog.OnButtonClick
    private lateinit var btnCancel: Button
    private lateinit var btnDelete: Button
    private lateinit var lblTitle: TextView
    private lateinit var lblAreYouSure: TextView

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        historyDeleteView = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_history_delete, null)
        val builder = AlertDialog.Builder(requireActivity())
        builder.setView(historyDeleteView)

        initControls()
        setListener()
        fillData()

        // Create the AlertDialog object and return it
        return builder.create().apply {
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    /**
     * The callback fires first and the dialog is dismissed afterwards, even if state was already
     * saved; clicks from any view other than the two buttons are ignored.
     */
    override fun onClick(v: View?) {
        if (v == btnCancel) {
            onButtonClick.onCancelClick()
            dismissAllowingStateLoss()
        } else if (v == btnDelete) {
            onButtonClick.onDeleteClick()
            dismissAllowingStateLoss()
        }
    }

    /**
     * The add is committed allowing state loss so it works late in the lifecycle; a failure only
     * prints its message and the dialog is not shown.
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
        // With no dialog or window this block is skipped; otherwise the window draws its own
        // system bar background so the status bar colour set next takes effect.
        val window: Window? = dialog?.window
        window?.let {
            it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            it.statusBarColor = ContextCompat.getColor(requireActivity(), R.color.colorGradientBottom)
        }
    }

    private fun initControls() {
        btnCancel = historyDeleteView.findViewById(R.id.btn_cancel)
        btnDelete = historyDeleteView.findViewById(R.id.btn_delete)
        lblTitle = historyDeleteView.findViewById(R.id.lbl_title)
        lblAreYouSure = historyDeleteView.findViewById(R.id.lbl_are_you_sure)
    }

    private fun setListener() {
        btnDelete.setOnClickListener(this)
        btnCancel.setOnClickListener(this)
    }

    private fun fillData() {
        // If there is no bundle or no title key, the title falls back to the default string
        // resource. A missing flag reads as false, so the extra line is set to GONE and takes no
        // space.
        val selectedTask = arguments?.getString("selected_task") ?: getString(R.string.history_will_be_cleared)
        val isShowAreYouSure = arguments?.getBoolean("is_show_r_u_sure") ?: false
        lblTitle.text = selectedTask
        lblAreYouSure.visibility = if (isShowAreYouSure) View.VISIBLE else View.GONE
    }
}
