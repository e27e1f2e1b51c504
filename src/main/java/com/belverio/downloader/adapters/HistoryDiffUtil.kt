package com.belverio.downloader.adapters

import androidx.recyclerview.widget.DiffUtil
import com.belverio.downloader.model.DateWiseHistory

/**
 * Date headers are keyed by their title, history rows by their address.
 */
class HistoryDiffUtil : DiffUtil.ItemCallback<DateWiseHistory>() {
    override fun areItemsTheSame(oldItem: DateWiseHistory, newItem: DateWiseHistory): Boolean {
        return oldItem.isSeparator == newItem.isSeparator && oldItem.dateTitle == newItem.dateTitle && oldItem.siteUrl == newItem.siteUrl
    }

    override fun areContentsTheSame(oldItem: DateWiseHistory, newItem: DateWiseHistory): Boolean {
        return oldItem.mainTitle == newItem.mainTitle && oldItem.image.contentEquals(newItem.image)
    }
}
