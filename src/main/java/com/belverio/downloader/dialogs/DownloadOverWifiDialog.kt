/*
 * Shows a one-button notice dialog. An inflated layout sits inside an AlertDialog whose window
 * background is made transparent. onCreateDialog inflates the view before initControls and
 * setListener run, because both read the lateinit fields. Tapping the button only dismisses the
 * dialog.
 */
package com.belverio.downloader.dialogs

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.belverio.downloader.R

class DownloadOverWifiDialog : DialogFragment() {

    private lateinit var downloadOverWifiView: View
    private lateinit var btnGotIt: Button

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Use the Builder class for convenient dialog construction
        downloadOverWifiView = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_download_over_wifi, null)
        val builder = AlertDialog.Builder(requireActivity())
        builder.setView(downloadOverWifiView)

        initControls()
        setListener()

        // Create the AlertDialog object and return it
        return builder.create().apply {
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Repeats the transparent background once the host activity exists; the non-null
        // assertions expect the dialog and its window to be present by now.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            // commitAllowingStateLoss lets the dialog be added even after the host has saved its
            // state; if the transaction throws, the exception is dropped and no dialog appears.
            ft.commitAllowingStateLoss()
        } catch (e: Exception) {

        }
    }

    private fun initControls() {
        btnGotIt = downloadOverWifiView.findViewById(R.id.btn_got_it)
    }

    private fun setListener() {
        btnGotIt.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }
}
