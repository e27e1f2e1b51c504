/*
 * Tells a ListAdapter which Photo rows changed: entries with equal imagePath redraw only when
 * imageTitle or imageSize differs; other field changes go unseen.
 */
package com.belverio.downloader.adapters

import androidx.recyclerview.widget.DiffUtil
import com.belverio.downloader.model.Photo

/**
 * Downloaded photos are keyed by their file path.
 */
class PhotosDiffUtils : DiffUtil.ItemCallback<Photo>() {
    override fun areItemsTheSame(oldItem: Photo, newItem: Photo): Boolean {
        return oldItem.imagePath == newItem.imagePath
    }

    override fun areContentsTheSame(oldItem: Photo, newItem: Photo): Boolean {
        return oldItem.imageTitle == newItem.imageTitle && oldItem.imageSize == newItem.imageSize
    }
}
