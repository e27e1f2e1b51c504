/*
 * Shows a dialog of eight search-engine checkboxes that act as one single-choice group and passes
 * the label of the touched box to onSearchEngineSelect. onCreateDialog inflates the layout into
 * searchEngineView, attaches this fragment as the listener of every box, then checks the box named
 * by the "search_engine_name" argument. Because the listener is attached before that first check,
 * the first check already runs onCheckedChanged. So onSearchEngineSelect must be assigned before
 * the dialog is created. Every helper reads searchEngineView, so none may run before
 * onCreateDialog.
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

class SearchEngineDialog: DialogFragment(), CompoundButton.OnCheckedChangeListener {
    /**
     * Inflated layout holding all eight checkboxes; assigned in onCreateDialog and read by each
     * helper.
     */
    private lateinit var searchEngineView: View
    /**
     * Receives the selected label; it is read on the first check inside onCreateDialog, so if it
     * is still unset there, an UninitializedPropertyAccessException is thrown.
     */
    lateinit var onSearchEngineSelect: OnSearchEngineSelect


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity!!
        searchEngineView = LayoutInflater.from(activity).inflate(R.layout.dialog_search_engine, null)
        val builder = AlertDialog.Builder(activity)
        builder.setView(searchEngineView)
        // Listeners go on first, so the check made by setSelectedEngine below runs
        // onCheckedChanged and reports the initial engine.
        setListener()
        // With no arguments or no such key, "Google" is checked.
        val selectedEngine = arguments?.getString("search_engine_name") ?: "Google"
        setSelectedEngine(selectedEngine)
        val dialog = builder.create()
        // window!! throws if the dialog has no window.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Sets the transparent background again once the activity exists; dialog is non-null here
        // because onCreateDialog has already run.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Adds the fragment with commitAllowingStateLoss, so it can still be shown after the state has
     * been saved. Any exception is swallowed, so the dialog may simply not appear.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val transaction = manager.beginTransaction()
            transaction.add(this, tag)
            transaction.commitAllowingStateLoss()
        } catch (ignored: Exception) {

        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // The checkboxes behave as a single-choice group
        clearChecked()
        // Runs for unchecking as well as checking. Unchecking a box still reports that box's
        // label. clearChecked can also re-enter this method for the box that was checked before.
        buttonView?.isChecked = isChecked
        onSearchEngineSelect.onSelect(buttonView?.text.toString())
    }

    /**
     * Matches the name ignoring case, so "bing" checks checkboxBing. A name matching none of the
     * eight leaves every box unchecked.
     */
    private fun setSelectedEngine(selectedEngine: String) {
        if (selectedEngine.equals("Google", ignoreCase = true)) {
            searchEngineView.findViewById<CheckBox>(R.id.checkboxGoogle).isChecked = true
        } else
            if (selectedEngine.equals("Yahoo", ignoreCase = true)) {
                searchEngineView.findViewById<CheckBox>(R.id.checkboxYahoo).isChecked = true
            } else
                if (selectedEngine.equals("Bing", ignoreCase = true)) {
                    searchEngineView.findViewById<CheckBox>(R.id.checkboxBing).isChecked = true
                } else
                    if (selectedEngine.equals("DuckDuckGo", ignoreCase = true)) {
                        searchEngineView.findViewById<CheckBox>(R.id.checkboxDuckDuckGo).isChecked = true
                    } else
                        if (selectedEngine.equals("Yandex", ignoreCase = true)) {
                            searchEngineView.findViewById<CheckBox>(R.id.checkboxYandex).isChecked = true
                        } else
                            if (selectedEngine.equals("Naver", ignoreCase = true)) {
                                searchEngineView.findViewById<CheckBox>(R.id.checkboxNaver).isChecked = true
                            } else
                                if (selectedEngine.equals("Aol", ignoreCase = true)) {
                                    searchEngineView.findViewById<CheckBox>(R.id.checkboxAol).isChecked = true
                                } else
                                    if (selectedEngine.equals("Baidu", ignoreCase = true)) {
                                        searchEngineView.findViewById<CheckBox>(R.id.checkboxBaidu).isChecked = true
                                    }
    }

    private fun setListener() {
        searchEngineView.findViewById<CheckBox>(R.id.checkboxGoogle).setOnCheckedChangeListener(this)
        searchEngineView.findViewById<CheckBox>(R.id.checkboxYahoo).setOnCheckedChangeListener(this)
        searchEngineView.findViewById<CheckBox>(R.id.checkboxBing).setOnCheckedChangeListener(this)
        searchEngineView.findViewById<CheckBox>(R.id.checkboxDuckDuckGo).setOnCheckedChangeListener(this)
        searchEngineView.findViewById<CheckBox>(R.id.checkboxYandex).setOnCheckedChangeListener(this)
        searchEngineView.findViewById<CheckBox>(R.id.checkboxNaver).setOnCheckedChangeListener(this)
        searchEngineView.findViewById<CheckBox>(R.id.checkboxAol).setOnCheckedChangeListener(this)
        searchEngineView.findViewById<CheckBox>(R.id.checkboxBaidu).setOnCheckedChangeListener(this)

    }

    /**
     * Setting a checked box to false fires its listener, so this can call onCheckedChanged for the
     * box that was checked before.
     */
    private fun clearChecked() {
        searchEngineView.findViewById<CheckBox>(R.id.checkboxGoogle).isChecked = false
        searchEngineView.findViewById<CheckBox>(R.id.checkboxYahoo).isChecked = false
        searchEngineView.findViewById<CheckBox>(R.id.checkboxBing).isChecked = false
        searchEngineView.findViewById<CheckBox>(R.id.checkboxDuckDuckGo).isChecked = false
        searchEngineView.findViewById<CheckBox>(R.id.checkboxYandex).isChecked = false
        searchEngineView.findViewById<CheckBox>(R.id.checkboxNaver).isChecked = false
        searchEngineView.findViewById<CheckBox>(R.id.checkboxAol).isChecked = false
        searchEngineView.findViewById<CheckBox>(R.id.checkboxBaidu).isChecked = false

    }

    interface OnSearchEngineSelect {
        fun onSelect(searchEngine: String)
    }

}
