package com.belverio.downloader.adapters

import androidx.recyclerview.widget.DiffUtil
import com.belverio.downloader.model.DateWiseHistory

/**
 * Date headers are keyed by their title, history rows by their address. Every regrouping builds new
 * rows, so a resubmitted list redraws its checkboxes.
 */
class HistoryDiffUtil : DiffUtil.ItemCallback<DateWiseHistory>() {
    override fun areItemsTheSame(oldItem: DateWiseHistory, newItem: DateWiseHistory): Boolean {
        return oldItem.isSeparator == newItem.isSeparator && oldItem.dateTitle == newItem.dateTitle && oldItem.siteUrl == newItem.siteUrl
    }

    override fun areContentsTheSame(oldItem: DateWiseHistory, newItem: DateWiseHistory): Boolean {
        return oldItem === newItem
    }
}
