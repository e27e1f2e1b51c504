/*
 * Lists a fixed set of bookmarks in a RecyclerView, with one data-bound row per item whose binding
 * receives that Bookmark. A tap on any row reports only the row's adapter position to the supplied
 * OnAdapterItemClick, so the caller must look the bookmark up in its own list.
 */
package com.belverio.downloader.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.belverio.downloader.R
import com.belverio.downloader.data.Bookmark
import com.belverio.downloader.databinding.ItemSimpleBookmarkBinding
import com.belverio.downloader.interfaces.OnAdapterItemClick

class SimpleBookmarkAdapter(private val bookmarkList: List<Bookmark>,
                            private val context: Context, private val onAdapterItemClick: OnAdapterItemClick
) : RecyclerView.Adapter<SimpleBookmarkAdapter.SimpleBookmarkViewHolder>() {

    /**
     * Each holder keeps its row binding and the click callback handed over by onCreateViewHolder.
     */
    inner class SimpleBookmarkViewHolder(private val itemSimpleBookmarkBinding: ItemSimpleBookmarkBinding,
                                        var onAdapterItemClick: OnAdapterItemClick
    ) : RecyclerView.ViewHolder(itemSimpleBookmarkBinding.root), View.OnClickListener {

        init {
            // The listener is attached once when the holder is created, so a recycled holder keeps
            // a single listener.
            itemSimpleBookmarkBinding.root.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // The position is read at tap time, so it follows the row's current place. It is
            // RecyclerView.NO_POSITION (-1) while a layout change is pending.
            onAdapterItemClick.onClick(adapterPosition)
        }

        fun bind(bookmark: Bookmark) {
            // This only sets the binding variable; the layout applies it at the next binding pass
            // because executePendingBindings is not called.
            itemSimpleBookmarkBinding.bookmark = bookmark
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleBookmarkViewHolder {
        val itemSimpleBookmarkBinding = DataBindingUtil.inflate<ItemSimpleBookmarkBinding>(
            LayoutInflater.from(context),
            R.layout.item_simple_bookmark,
            parent,
            false
        )

        return SimpleBookmarkViewHolder(itemSimpleBookmarkBinding, onAdapterItemClick)
    }

    override fun getItemCount(): Int {
        return bookmarkList.size
    }

    override fun onBindViewHolder(holder: SimpleBookmarkViewHolder, position: Int) {
        holder.bind(bookmarkList[position])
    }
}
