/*
 * Shows a message dialog with one button that cancels it. onCreateDialog inflates the layout into
 * an AlertDialog with a transparent window background. It binds the button through initControls
 * before attaching the click handler. show adds the fragment in a transaction committed with state
 * loss allowed, printing and swallowing any failure, and onActivityCreated tints the status bar
 * once the dialog window exists.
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

class NoLinkGetDialog : DialogFragment() {

    private lateinit var btnGotIt: Button

    private lateinit var noLinkGetView: View

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layoutInflater = LayoutInflater.from(activity!!)
        noLinkGetView = layoutInflater.inflate(R.layout.dialog_no_link_get, null)
        val builder = AlertDialog.Builder(activity!!)
        builder.setView(noLinkGetView)

        // Must run before the listener below, since btnGotIt is lateinit and is found inside the
        // view inflated above.
        initControls()

        btnGotIt.setOnClickListener {
            // dialog is read at tap time, not now; by then it is the AlertDialog created below,
            // and the safe call does nothing if it is already gone.
            dialog?.cancel()
        }

        val alertDialog = builder.create()
        // The transparent background lets the inflated layout's own shape show in place of the
        // default dialog frame.
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return alertDialog
    }


    /**
     * Allowing state loss lets the add succeed after the host saved its state; a failure is only
     * printed, so the dialog may not appear.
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
        dialog?.let { dialog ->
            dialog.window?.let { window ->
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                // Takes effect only together with the FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag added
                // just above.
                window.statusBarColor = ContextCompat.getColor(activity!!, R.color.colorGradientBottom)
            }
        }
    }

    private fun initControls() {
        btnGotIt = noLinkGetView.findViewById(R.id.btn_got_it)
    }

}
