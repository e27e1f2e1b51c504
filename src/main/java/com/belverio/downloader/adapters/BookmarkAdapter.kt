/*
 * A RecyclerView ListAdapter that shows Bookmark rows and, in selection mode, records the site
 * URLs of ticked rows in siteUrlList. A row tap stores the row's URL in HomeFragment.externalLink
 * and then calls onAdapterItemClick with the row position. A checkbox tap adds or removes that URL
 * and then calls onItemCheckedListener. Both listeners are lateinit and must be assigned before
 * any row is tapped. The checkbox-mode flag is read only in bind, so rows already on screen change
 * only when they are rebound.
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
import com.belverio.downloader.data.Bookmark
import com.belverio.downloader.databinding.ItemBookmarkContentBinding
import com.belverio.downloader.fragments.HomeFragment
import com.belverio.downloader.interfaces.OnAdapterItemClick
import com.belverio.downloader.interfaces.OnItemCheckedListener

class BookmarkAdapter(private val context: Context) :
    ListAdapter<Bookmark, BookmarkAdapter.BookmarkViewHolder>(BookmarkDiffUtil()) {
    /**
     * URLs of the currently ticked rows; an entry can be null when the bound bookmark or its
     * siteUrl is null.
     */
    var siteUrlList: MutableList<String?> = mutableListOf()
    private var isShowCheckBox = false
    /**
     * Only set and read through the accessors below; row ticks come from siteUrlList instead.
     */
    private var isAllChecked = false
    /**
     * Reading either lateinit listener before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onAdapterItemClick: OnAdapterItemClick
    lateinit var onItemCheckedListener: OnItemCheckedListener

    fun isShowCheckBox(): Boolean {
        return isShowCheckBox
    }

    fun setShowCheckBox(showCheckBox: Boolean) {
        // Entering selection mode starts from an empty selection, so nothing ticked earlier is deleted.
        if (showCheckBox) siteUrlList.clear()
        isShowCheckBox = showCheckBox
    }

    fun isAllChecked(): Boolean {
        return isAllChecked
    }

    fun setAllChecked(allChecked: Boolean) {
        isAllChecked = allChecked
    }

    inner class BookmarkViewHolder(val itemBookmarkContentBinding: ItemBookmarkContentBinding) :
        RecyclerView.ViewHolder(itemBookmarkContentBinding.root) {
        init {
            itemView.setOnClickListener {
                // Set before the callback runs so the click handler can read the tapped URL.
                HomeFragment.externalLink = itemBookmarkContentBinding.bookmark?.siteUrl
                // adapterPosition is RecyclerView.NO_POSITION (-1) if the row is being removed and
                // layout has not caught up.
                onAdapterItemClick.onClick(adapterPosition)
            }
            itemBookmarkContentBinding.checkboxSelect.setOnClickListener {
                // A CheckBox toggles itself before its click listener fires, so this is already
                // the new state.
                val isChecked = itemBookmarkContentBinding.checkboxSelect.isChecked
                if (isChecked) {
                    siteUrlList.add(itemBookmarkContentBinding.bookmark?.siteUrl)
                } else {
                    // Removes only the first matching entry.
                    siteUrlList.remove(itemBookmarkContentBinding.bookmark?.siteUrl)
                }
                onItemCheckedListener.onCheckBoxClick()
            }
        }

        fun bind(bookmark: Bookmark) {
            if (isShowCheckBox()) {
                itemBookmarkContentBinding.checkboxSelect.visibility = View.VISIBLE
                // In checkbox mode each bound row's tick shows whether its URL is in siteUrlList,
                // which select-all fills with every URL.
                itemBookmarkContentBinding.checkboxSelect.isChecked = siteUrlList.contains(bookmark.siteUrl)
            } else {
                itemBookmarkContentBinding.checkboxSelect.visibility = View.GONE
            }
            itemBookmarkContentBinding.bookmark = bookmark
            // Applies the new bookmark immediately, so a recycled row never draws the previous
            // bookmark's data.
            itemBookmarkContentBinding.executePendingBindings()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookmarkViewHolder {
        val itemBookmarkContentBinding = DataBindingUtil.inflate<ItemBookmarkContentBinding>(LayoutInflater.from(context),
            R.layout.item_bookmark_content, parent, false)
        return BookmarkViewHolder(itemBookmarkContentBinding)
    }

    override fun onBindViewHolder(holder: BookmarkViewHolder, position: Int) {
        holder.bind(getItem(position))
    }


}
