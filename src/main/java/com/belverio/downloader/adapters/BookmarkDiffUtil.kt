package com.belverio.downloader.adapters

import androidx.recyclerview.widget.DiffUtil
import com.belverio.downloader.data.Bookmark

/**
 * Bookmarks are keyed by their address, as they are deleted by it.
 */
class BookmarkDiffUtil : DiffUtil.ItemCallback<Bookmark>() {
    override fun areItemsTheSame(oldItem: Bookmark, newItem: Bookmark): Boolean {
        return oldItem.siteUrl == newItem.siteUrl
    }

    override fun areContentsTheSame(oldItem: Bookmark, newItem: Bookmark): Boolean {
        return oldItem.mainTitle == newItem.mainTitle && oldItem.image.contentEquals(newItem.image)
    }
}
