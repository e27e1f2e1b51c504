/*
 * Tells a ListAdapter which OtherModel rows changed: same-path entries redraw only when title or
 * size differs, so a change in any other field stays unseen.
 */
package com.belverio.downloader.adapters

import androidx.recyclerview.widget.DiffUtil
import com.belverio.downloader.model.OtherModel

/**
 * Downloaded other files are keyed by their file path.
 */
class OthersDiffUtils : DiffUtil.ItemCallback<OtherModel>() {
    override fun areItemsTheSame(oldItem: OtherModel, newItem: OtherModel): Boolean {
        return oldItem.othersPath == newItem.othersPath
    }

    override fun areContentsTheSame(oldItem: OtherModel, newItem: OtherModel): Boolean {
        return oldItem.otherTitle == newItem.otherTitle && oldItem.othersSize == newItem.othersSize
    }
}
