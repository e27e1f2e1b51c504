/*
 * Shows a full-screen loading overlay that the user cannot dismiss. Its content comes from
 * onCreateView, so DialogFragment builds a default dialog, and onActivityCreated then stretches
 * that window, clears its background and tints the status bar. show commits the add with state
 * loss allowed and swallows errors. onStop cancels the dialog whenever the fragment stops.
 */
package com.belverio.downloader.dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.belverio.downloader.R

class LoadingDialog : DialogFragment() {

    private lateinit var loadingView: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val layoutInflater = LayoutInflater.from(activity!!)
        loadingView = layoutInflater.inflate(R.layout.dialog_loading, null)
        return loadingView
    }


    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (ex: Exception) {
            println(ex.message)
        }

    }


    /**
     * Cancelling here closes the overlay each time the fragment stops, for example when the app
     * goes to the background.
     */
    override fun onStop() {
        super.onStop()
        dialog?.cancel()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both !! assume the dialog and its window already exist; MATCH_PARENT in both directions
        // makes the overlay cover the whole screen.
        val window = dialog!!.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(activity!!, R.color.colorGradientBottom)

        // Once this is set, back presses and outside touches leave it open; only the cancel in
        // onStop or an explicit dismiss closes it.
        dialog?.setCancelable(false)
    }

}
