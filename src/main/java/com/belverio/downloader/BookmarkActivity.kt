/*
 * Shows saved bookmarks in a RecyclerView and lets the user enter a selection mode to delete some
 * or all of them. onCreate binds the layout, gets the view model, attaches the adapter and starts
 * observing the bookmark list, then wires the listeners. The adapter's checkbox flag and its
 * siteUrlList of selected URLs are shared state: the header checkbox, item toggles, title count
 * and deletion all read or write them. Deletion runs in a background coroutine while the screen
 * returns to the plain list at once.
 */
package com.belverio.downloader

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NavUtils
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.belverio.downloader.adapters.BookmarkAdapter
import com.belverio.downloader.data.Bookmark
import com.belverio.downloader.databinding.ActivityBookmarkBinding
import com.belverio.downloader.dialogs.ConfirmDeleteDialog
import com.belverio.downloader.dialogs.HistoryDeleteDialog
import com.belverio.downloader.interfaces.OnAdapterItemClick
import com.belverio.downloader.interfaces.OnItemCheckedListener
import com.belverio.downloader.objects.InjectorUtils
import com.belverio.downloader.viewmodels.BookmarkViewModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BookmarkActivity : AppCompatActivity() {

    private lateinit var viewModel: BookmarkViewModel
    private lateinit var binding: ActivityBookmarkBinding
    private lateinit var adapter: BookmarkAdapter
    /**
     * Latest list emitted by the view model; select-all copies every siteUrl from it.
     */
    private lateinit var bookmarkList: List<Bookmark>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_bookmark)

        viewModel = ViewModelProviders.of(this, InjectorUtils.provideBookmarkViewModelFactory(this)).get(BookmarkViewModel::class.java)

        adapter = BookmarkAdapter(this)
        binding.recyclerBookmark.adapter = adapter

        showList()
        setListener()
    }

    override fun onBackPressed() {
        // While checkboxes are shown, Back only leaves selection mode and restores the title
        // instead of closing the activity.
        if (adapter.isShowCheckBox()) {
            adapter.setShowCheckBox(false)
            showList()
            binding.checkboxAll.visibility = View.GONE
            binding.lblTitle.text = "Bookmarks"
        } else {
            super.onBackPressed()
        }
    }

    private fun showList() {
        // Each emission replaces bookmarkList and resubmits it, so the list follows database
        // changes such as completed deletions.
        viewModel.bookMarkList.observe(this, Observer {
            bookmarkList = it
            adapter.submitList(bookmarkList)
        })
    }

    private fun setListener() {

        binding.imgBack.setOnClickListener {
            NavUtils.navigateUpFromSameTask(this)
        }

        binding.imgDelete.setOnClickListener {
            // The delete icon has two roles: the first tap enters selection mode, and a tap while
            // checkboxes are shown asks to delete the selected items.
            if (adapter.isShowCheckBox()) {
                // action is delete
                showConfirmDeleteDialog()
            } else {
                // enter selection mode
                adapter.setShowCheckBox(true)
                adapter.setAllChecked(false)
                binding.checkboxAll.visibility = View.VISIBLE
                binding.checkboxAll.isChecked = false
                // Nothing is selected yet, so the title count starts at 0.
                binding.lblTitle.text = getString(R.string._selected, 0)
                showList()
                adapter.notifyDataSetChanged()
            }
        }

        adapter.onAdapterItemClick = object : OnAdapterItemClick {
            // A plain item tap closes the activity; the position is not used here.
            override fun onClick(position: Int) {
                // simple click
                finish()
            }
        }

        adapter.onItemCheckedListener = object : OnItemCheckedListener {
            override fun onCheckBoxClick() {
                // an item was toggled, so update the selected count in the title
                binding.lblTitle.text = getString(R.string._selected, adapter.siteUrlList.size)
            }
        }

        binding.checkboxAll.setOnCheckedChangeListener { _, isChecked ->
            adapter.siteUrlList.clear()
            if (isChecked) {
                for (i in bookmarkList.indices) {
                    adapter.siteUrlList.add(bookmarkList[i].siteUrl)
                }
            }
            adapter.setAllChecked(isChecked)
            showList()
            adapter.notifyDataSetChanged()
            binding.lblTitle.text = getString(R.string._selected, adapter.siteUrlList.size)
        }
    }

    private fun showConfirmDeleteDialog() {
        // With nothing selected, the delete tap just leaves selection mode without a dialog.
        if (adapter.siteUrlList.isEmpty()) {
            showSimpleView()
        } else {
            var selectedTask = ""
            // The prompt text is singular for one selection and plural otherwise.
            if (adapter.siteUrlList.size == 1) {
                selectedTask = getString(R.string.delete_bookmark_page)
            } else {
                selectedTask = getString(R.string.delete_bookmark_pages)
            }
            val dialog = HistoryDeleteDialog()
            val bundle = Bundle()
            bundle.putString("selected_task", selectedTask)
            // The dialog reads these keys from its arguments bundle.
            bundle.putBoolean("is_show_r_u_sure", false)
            dialog.arguments = bundle
            dialog.onButtonClick = object : ConfirmDeleteDialog.OnButtonClick {
                override fun onCancelClick() {

                }

                override fun onDeleteClick() {
                    deleteBookmark()
                }

            }
            dialog.show(supportFragmentManager, dialog.javaClass.simpleName)
        }
    }

    private fun deleteBookmark() {

        GlobalScope.launch {
            // When every row is selected, one deleteAllBookmark call replaces per-URL deletes; for
            // example, 3 of 3 selected clears everything, while 2 of 3 calls delete twice.
            if (adapter.siteUrlList.size == adapter.itemCount) {
                viewModel.deleteAllBookmark()
            } else {
                for (item in adapter.siteUrlList) {
                    viewModel.delete(item!!)
                }
            }
        }

        // The screen resets right away without waiting for the coroutine; the rows disappear when
        // the observed list emits again.
        showSimpleView()
        adapter.setShowCheckBox(false)
        binding.checkboxAll.visibility = View.GONE
        binding.lblTitle.text = getString(R.string.bookmarks)
    }

    /**
     * Returns to the plain list by hiding and unchecking the checkboxes, refreshing the adapter,
     * hiding select-all and restoring the title.
     */
    private fun showSimpleView() {
        adapter.setShowCheckBox(false)
        adapter.setAllChecked(false)
        showList()
        adapter.notifyDataSetChanged()
        binding.checkboxAll.visibility = View.GONE
        binding.lblTitle.text = getString(R.string.bookmarks)
    }

}
