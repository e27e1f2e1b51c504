/*
 * Lets the user pick one of three home page options, shown as checkboxes that act as a
 * single-choice group. onCreateDialog inflates the layout, registers click handlers and pre-checks
 * the box matching the "home_page" argument, which falls back to Default when absent. Each
 * selection clears all three boxes, checks the chosen one and passes its displayed text to
 * onHomePageSelectListener. The caller must assign that listener before any tap. The boxes are
 * looked up by id on every use rather than held in fields.
 */
package com.belverio.downloader.dialogs

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.belverio.downloader.R

class HomePageDialog : DialogFragment(), CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private lateinit var homePageView: View
    /**
     * Must be assigned before any box is tapped; otherwise the first selection throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onHomePageSelectListener: OnHomePageSelectListener


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Use the Builder class for convenient dialog construction
        homePageView = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_home_page, null)

        val builder = AlertDialog.Builder(requireActivity())
        builder.setView(homePageView)

        setListener()

        val currentHomePage = arguments?.getString("home_page") ?: "Default"

        setSelectedHomePage(currentHomePage)

        // Create the AlertDialog object and return it
        return builder.create().apply {
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (e: Exception) {

        }
    }

    /**
     * Clears all three boxes, checks the one passed in and reports its label text, which becomes
     * "null" if buttonView is null.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        clearSelection()
        buttonView?.isChecked = true
        onHomePageSelectListener.onSelect(buttonView?.text.toString())
    }

    /**
     * A CheckBox toggles itself before onClick runs. clearSelection then sets it to false and the
     * negation sets it back to true. Tapping an already checked Blank Page therefore still leaves
     * Blank Page checked and the other two cleared.
     */
    override fun onClick(v: View?) {
        clearSelection()
        (v as CheckBox).isChecked = !v.isChecked
        onHomePageSelectListener.onSelect(v.text.toString())
    }

    private fun setListener() {
        homePageView.findViewById<CheckBox>(R.id.checkboxDefault).setOnClickListener(this)
        homePageView.findViewById<CheckBox>(R.id.checkboxBlankPage).setOnClickListener(this)
        homePageView.findViewById<CheckBox>(R.id.checkboxLastOpen).setOnClickListener(this)
    }

    /**
     * Comparison ignores case, so "blank page" matches. Any other value leaves all three boxes
     * unchecked.
     */
    private fun setSelectedHomePage(currentHomePage: String) {
        when {
            currentHomePage.equals("Default", true) -> {
                homePageView.findViewById<CheckBox>(R.id.checkboxDefault).isChecked = true
            }
            currentHomePage.equals("Blank Page", true) -> {
                homePageView.findViewById<CheckBox>(R.id.checkboxBlankPage).isChecked = true
            }
            currentHomePage.equals("Last Open", true) -> {
                homePageView.findViewById<CheckBox>(R.id.checkboxLastOpen).isChecked = true
            }
        }
    }

    private fun clearSelection() {
        homePageView.findViewById<CheckBox>(R.id.checkboxDefault).isChecked = false
        homePageView.findViewById<CheckBox>(R.id.checkboxBlankPage).isChecked = false
        homePageView.findViewById<CheckBox>(R.id.checkboxLastOpen).isChecked = false
    }
    
    /**
     * Receives the label text of the chosen box, so the value passed on is whatever the layout
     * shows.
     */
    interface OnHomePageSelectListener {
        fun onSelect(homePageName: String)
    }
}
