/*
 * Shows every open tab in a full-screen, transparent dialog and rebuilds the list adapter from the
 * view model's observed tab list on each change. The add, back, delete-all and background views
 * all go through one click handler, which dismisses the dialog, adds a blank tab or opens a
 * delete-all confirmation. The host must assign onAllTabCloseListener before showing the dialog,
 * because both the empty-list path and the click paths read it.
 */
package com.belverio.downloader.dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.belverio.downloader.adapters.TabsAdapter
import com.belverio.downloader.databinding.DialogShowAllTabsBinding
import com.belverio.downloader.interfaces.OnAdapterItemClick
import com.belverio.downloader.objects.InjectorUtils
import com.belverio.downloader.viewmodels.ShowAllTabsViewModel

class ShowAllTabsDialog : DialogFragment(), View.OnClickListener {
    /**
     * Created lazily through the factory, which needs requireContext(), so the first access must
     * come after the fragment is attached.
     */
    internal val viewModel by viewModels<ShowAllTabsViewModel> {
        InjectorUtils.provideShowAllTabsDialogFactory(requireContext())
    }
    private lateinit var binding: DialogShowAllTabsBinding

    /**
     * Being lateinit, reading this before assignment throws UninitializedPropertyAccessException,
     * for example when the list comes back empty or a button is tapped.
     */
    lateinit var onAllTabCloseListener: OnAllTabCloseListener


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DialogShowAllTabsBinding.inflate(inflater, container, false)
        if (context != null) {
        }

        return binding.root

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If tabs is null no observer is registered and the list stays blank; otherwise every
        // emission replaces the adapter rather than updating it.
        viewModel.tabs?.observe(viewLifecycleOwner, Observer { tabsList ->
            if(tabsList.isEmpty()){
                // With zero tabs a blank one is inserted and the host is told all tabs closed; the
                // insert later triggers a fresh emission with one tab.
                viewModel.insertBlankTab()
                onAllTabCloseListener.allTabClose()
            }
            val allTabsListAdapter = TabsAdapter(requireContext(),tabsList,viewModel)

            binding.recyclerAllTabs.adapter = allTabsListAdapter
            allTabsListAdapter.onAdapterItemClick = object : OnAdapterItemClick {
                override fun onClick(position: Int) = dismissAllowingStateLoss()
            }

        })

        setListener()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The double-bang calls assume the dialog and its window already exist by this point.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }


    /**
     * Committing with state loss lets the dialog be added even after the host saved its state; any
     * exception is only printed.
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

    override fun onClick(v: View?) {
        // The add path notifies the host before inserting the tab, then closes.
        if (v == binding.imgAddTab) {
            onAllTabCloseListener.onAddingTab()
            viewModel.insertBlankTab()
            dismissAllowingStateLoss()
        }else if(v == binding.imgBack){
            dismissAllowingStateLoss()
        }else if(v == binding.imgDeleteAllTab){
            showDeleteAllTabDialog()
        }else if(v == binding.linearRoot){
            dismissAllowingStateLoss()
        }
    }

    private fun setListener() {
        binding.imgAddTab.setOnClickListener(this)
        binding.imgBack.setOnClickListener(this)
        binding.imgDeleteAllTab.setOnClickListener(this)
        binding.linearRoot.setOnClickListener(this)
    }

    interface OnAllTabCloseListener {
        fun allTabClose()
        fun onAddingTab()
    }


    private fun showDeleteAllTabDialog(){
        val fragment = ConfirmDeleteAllTabDialog()
        // Shown in childFragmentManager so the confirmation is tied to this dialog; deleting then
        // inserting a blank tab leaves exactly one tab.
        fragment.onButtonClick = object: ConfirmDeleteDialog.OnButtonClick{
            override fun onDeleteClick() {
                viewModel.deleteAllTab()
                viewModel.insertBlankTab()
                onAllTabCloseListener.allTabClose()
                dismissAllowingStateLoss()
            }

            override fun onCancelClick() {

            }
        }
        fragment.show(childFragmentManager, fragment.javaClass.simpleName)
    }
}
