/*
 * Shows browsing history as a list of date headers and entry rows, choosing the row type from each
 * item's separator flag. Entry rows look up their bookmark state in the background, and let the
 * user open an entry, bookmark it, or tick it while in selection mode. Ticked URLs collect in
 * siteUrlList, which holders read when binding and change on checkbox clicks. Both lateinit
 * listeners must be assigned before an entry row or its checkbox is clicked.
 */
package com.belverio.downloader.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.belverio.downloader.R
import com.belverio.downloader.data.AppDatabase
import com.belverio.downloader.data.Bookmark
import com.belverio.downloader.data.BookmarkRepo
import com.belverio.downloader.databinding.ItemHistoryContentBinding
import com.belverio.downloader.databinding.ItemHistoryHeaderBinding
import com.belverio.downloader.fragments.HomeFragment
import com.belverio.downloader.interfaces.OnAdapterItemClick
import com.belverio.downloader.interfaces.OnItemCheckedListener
import com.belverio.downloader.model.DateWiseHistory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HistoryAdapter(private var context: Context) :
    ListAdapter<DateWiseHistory, RecyclerView.ViewHolder>(HistoryDiffUtil()) {
    /**
     * Two entries sharing a URL each add a copy, and unticking one removes only one copy, so the
     * other row stays ticked.
     */
    var siteUrlList = mutableListOf<String?>()
    var isAllChecked = false
    var isShowCheckBox = false
        // Entering selection mode starts from an empty selection, so nothing ticked earlier is deleted.
        set(value) { if (value) siteUrlList.clear(); field = value }
    lateinit var onItemCheckedListener: OnItemCheckedListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The view type from getItemViewType decides which binding layout is inflated, and
        // onBindViewHolder casts to the matching holder.
        return if (viewType == TYPE_HEADER) {
            HeaderViewHolder(
                DataBindingUtil.inflate(
                    LayoutInflater.from(context),
                    R.layout.item_history_header,
                    parent,
                    false
                )
            )
        } else {
            ContentViewHolder(
                DataBindingUtil.inflate(
                    LayoutInflater.from(context),
                    R.layout.item_history_content,
                    parent,
                    false
                )
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == TYPE_HEADER) {
            (holder as HeaderViewHolder).bind(getItem(position))
        } else {
            (holder as ContentViewHolder).bind(getItem(position))
        }
    }

    /**
     * For example, an item with isSeparator true gets TYPE_HEADER (2), and any other item gets
     * TYPE_CONTENT (1).
     */
    override fun getItemViewType(position: Int): Int {
        return if (getItem(position).isSeparator) {
            TYPE_HEADER
        } else {
            TYPE_CONTENT
        }
    }

    inner class ContentViewHolder(val itemHistoryContentBinding: ItemHistoryContentBinding) :
        RecyclerView.ViewHolder(itemHistoryContentBinding.root) {

        /**
         * Fetched once per holder when it is created, using the database for the adapter's
         * context.
         */
        var bookmarkRepo: BookmarkRepo = BookmarkRepo.getInstance(AppDatabase.getInstance(context).bookmarkDao())
        fun bind(dateWiseHistory: DateWiseHistory) {
            // The bookmark flag is looked up in a background coroutine, so it can land after bind
            // returns; a null URL is looked up as an empty string. It is applied on the main
            // thread only if this holder still shows the same entry, not one rebound since.
            GlobalScope.launch {
                val isBookmarked = bookmarkRepo.isBookmarked(dateWiseHistory.siteUrl ?: "")
                withContext(Dispatchers.Main) {
                    if (itemHistoryContentBinding.dateWiseHistory == dateWiseHistory) {
                        itemHistoryContentBinding.isBookmarked = isBookmarked
                    }
                }
            }

            // Selection mode swaps the bookmark button for the checkbox, so a row shows one or the
            // other.
            if (isShowCheckBox) {
                itemHistoryContentBinding.checkboxSelect.visibility = View.VISIBLE
                itemHistoryContentBinding.imgHistoryAddBookmark.visibility = View.GONE
                // In selection mode each row's checkbox shows whether its URL is in siteUrlList,
                // which select-all fills with every URL.
                itemHistoryContentBinding.checkboxSelect.isChecked = siteUrlList.contains(dateWiseHistory.siteUrl)
            } else {
                itemHistoryContentBinding.checkboxSelect.visibility = View.GONE
                itemHistoryContentBinding.imgHistoryAddBookmark.visibility = View.VISIBLE
            }

            // The entry stored here is what the bookmark lookup compares against, and
            // executePendingBindings applies it now rather than on the next frame.
            itemHistoryContentBinding.run {
                this.dateWiseHistory = dateWiseHistory
                executePendingBindings()
            }
        }

        init {
            // The URL is put into HomeFragment's shared externalLink before the listener is told,
            // so the listener can read it; adapterPosition is NO_POSITION (-1) if the row is no
            // longer in the adapter.
            itemHistoryContentBinding.root.setOnClickListener {
                HomeFragment.externalLink = itemHistoryContentBinding.dateWiseHistory?.siteUrl
                onAdapterItemClick.onClick(adapterPosition)
            }

            itemHistoryContentBinding.imgHistoryAddBookmark.setOnClickListener {
                // The !! needs the row to have been bound. The insert runs in the background,
                // while the icon changes at once without waiting for it.
                val dateWiseHistory = itemHistoryContentBinding.dateWiseHistory!!
                GlobalScope.launch {
                    val bookmark = Bookmark(
                        image = dateWiseHistory.image,
                        mainTitle = dateWiseHistory.mainTitle,
                        siteUrl = dateWiseHistory.siteUrl
                    )
                    bookmarkRepo.insert(bookmark)
                }
                itemHistoryContentBinding.imgHistoryAddBookmark.setImageResource(R.drawable.home_menu_bookmark)
            }

            itemHistoryContentBinding.checkboxSelect.setOnClickListener {
                // The checkbox has already toggled when its click listener runs, so this is the
                // new state.
                val isChecked = itemHistoryContentBinding.checkboxSelect.isChecked

                if (isChecked) {
                    siteUrlList.add(itemHistoryContentBinding.dateWiseHistory?.siteUrl)
                } else {
                    siteUrlList.remove(itemHistoryContentBinding.dateWiseHistory?.siteUrl)
                }
                // Called after siteUrlList is updated, so the listener sees the current selection.
                onItemCheckedListener.onCheckBoxClick()

            }
        }
    }

    inner class HeaderViewHolder(private val itemHistoryHeaderBinding: ItemHistoryHeaderBinding) :
        RecyclerView.ViewHolder(itemHistoryHeaderBinding.root) {

        fun bind(dateWiseHistory: DateWiseHistory) {
            // Header rows show only the date title of their separator item.
            itemHistoryHeaderBinding.headerTitle = dateWiseHistory.dateTitle
            itemHistoryHeaderBinding.executePendingBindings()
        }
    }

    lateinit var onAdapterItemClick: OnAdapterItemClick

    companion object {
        const val TYPE_CONTENT = 1
        const val TYPE_HEADER = 2
    }
}
