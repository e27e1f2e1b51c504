/*
 * Shows the saved history list and lets the user select and delete entries. onCreate builds the
 * view model and adapter, then observes the view model's history LiveData. Each emission is kept
 * raw in historyList and re-submitted to the adapter after regrouping by HistoryHelper. The
 * adapter's isShowCheckBox, isAllChecked and siteUrlList hold the selection state. The delete
 * icon, the select-all box and the back key switch that state, and a confirm dialog leads to
 * deleteHistory.
 */
package com.belverio.downloader

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NavUtils
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders

import com.belverio.downloader.adapters.HistoryAdapter
import com.belverio.downloader.data.History
import com.belverio.downloader.databinding.ActivityHistoryBinding
import com.belverio.downloader.dialogs.ConfirmDeleteDialog
import com.belverio.downloader.dialogs.HistoryDeleteDialog
import com.belverio.downloader.helpers.HistoryHelper
import com.belverio.downloader.interfaces.OnAdapterItemClick
import com.belverio.downloader.interfaces.OnItemCheckedListener
import com.belverio.downloader.objects.InjectorUtils
import com.belverio.downloader.viewmodels.HistoryViewModel

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class HistoryActivity : AppCompatActivity() {
    private lateinit var binding: ActivityHistoryBinding
    private lateinit var viewModel: HistoryViewModel
    private lateinit var adapter: HistoryAdapter
    /**
     * Raw entries from the last emission, before regrouping; select-all copies URLs from it and
     * the delete prompt compares against its size.
     */
    private lateinit var historyList: List<History>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_history)

        val factory = InjectorUtils.provideHistoryViewModelFactory(this)
        viewModel = ViewModelProviders.of(this, factory).get(HistoryViewModel::class.java)
        adapter = HistoryAdapter(this)
        binding.recyclerHistory.adapter = adapter
        showList()
        setListener()
    }

    override fun onBackPressed() {
        // In selection mode, back only leaves that mode and restores the plain title; the activity
        // closes only when no checkboxes are shown.
        if (adapter.isShowCheckBox) {
            adapter.isShowCheckBox = false
            showList()
            binding.checkboxAll.visibility = View.GONE
            binding.lblTitle.text = getString(R.string.history)
        } else {
            super.onBackPressed()
        }
    }

    private fun showList() {
        // Called again after each change to the adapter's selection flags, so the list is
        // re-submitted while those flags hold their new values.
        viewModel.historyList.observe(this, androidx.lifecycle.Observer {
            historyList = it
            val dateWiseHistory = HistoryHelper().getDateWiseHistoryList(it)
            adapter.submitList(dateWiseHistory)
        })
    }

    private fun setListener() {
        binding.imgBack.setOnClickListener {
            NavUtils.navigateUpFromSameTask(this)
        }

        // The delete icon has two roles: the first tap enters selection mode with nothing selected
        // and a count of 0 in the title, and a tap while checkboxes are shown opens the confirm
        // dialog.
        binding.imgDelete.setOnClickListener {
            if (adapter.isShowCheckBox) {
                showConfirmDeleteDialog()
            } else {
                adapter.isShowCheckBox = true
                adapter.isAllChecked = false
                binding.checkboxAll.visibility = View.VISIBLE
                binding.checkboxAll.isChecked = false
                binding.lblTitle.text = getString(R.string._selected, 0)
                showList()
            }
        }

        adapter.onAdapterItemClick = object : OnAdapterItemClick {
            override fun onClick(position: Int) {
                // Tapping an entry only closes this activity.
                finish()
            }

        }

        adapter.onItemCheckedListener = object : OnItemCheckedListener {
            override fun onCheckBoxClick() {
                binding.lblTitle.text = getString(R.string._selected, adapter.siteUrlList.size)
            }

        }

        // The selection is rebuilt from scratch: checking adds every raw entry's siteUrl (5
        // entries give a count of 5), and unchecking leaves it empty.
        binding.checkboxAll.setOnCheckedChangeListener { _, isChecked ->
            adapter.siteUrlList.clear()
            if (isChecked) {
                historyList.forEach {
                    adapter.siteUrlList.add(it.siteUrl)
                }
            }

            adapter.isAllChecked = isChecked
            showList()
            binding.lblTitle.text = getString(R.string._selected, adapter.siteUrlList.size)
        }
    }

    private fun showConfirmDeleteDialog() {
        // With nothing selected there is nothing to confirm, so selection mode is simply left.
        if (adapter.siteUrlList.isEmpty()) {
            showSimpleView()
            return
        }

        // With 4 entries, selecting all 4 picks the clear-all message, and selecting 2 picks the
        // per-item message with the count 2.
        val selectedTask = if (adapter.siteUrlList.size == historyList.size) {
            getString(R.string.history_will_be_cleared)
        } else {
            getString(R.string.r_u_sure_delete__history_item, adapter.siteUrlList.size)
        }

        val dialogue = HistoryDeleteDialog()
        val bundle = Bundle()
        // The dialog reads its message and prompt flag from these argument keys.
        bundle.putString("selected_task", selectedTask)
        bundle.putBoolean("is_show_r_u_sure", true)
        dialogue.arguments = bundle

        dialogue.onButtonClick = object : ConfirmDeleteDialog.OnButtonClick {
            override fun onDeleteClick() {
                deleteHistory()
            }

            override fun onCancelClick() {
            }
        }

        dialogue.show(supportFragmentManager, dialogue.javaClass.simpleName)
    }

    private fun deleteHistory() {
        // The deletes run one URL at a time in a GlobalScope coroutine, and showSimpleView runs
        // right after the launch without waiting for them.
        GlobalScope.launch {
            adapter.siteUrlList.forEach {
                viewModel.deleteHistory(it!!)
            }
        }

        showSimpleView()
    }

    /**
     * Leaves selection mode: hides the checkboxes and the select-all box and restores the plain
     * title.
     */
    private fun showSimpleView() {
        adapter.isShowCheckBox = false
        adapter.isAllChecked = false
        showList()
        binding.checkboxAll.visibility = View.GONE
        binding.lblTitle.text = getString(R.string.history)
    }
}
