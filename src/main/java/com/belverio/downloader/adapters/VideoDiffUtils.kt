/*
 * Tells a ListAdapter which Video rows changed: same-path entries redraw only when videoTitle or
 * videoSize differs, so other field changes go unseen.
 */
package com.belverio.downloader.adapters

import androidx.recyclerview.widget.DiffUtil
import com.belverio.downloader.model.Video

/**
 * Downloaded videos are keyed by their file path.
 */
class VideoDiffUtils : DiffUtil.ItemCallback<Video>() {
    override fun areItemsTheSame(oldItem: Video, newItem: Video): Boolean {
        return oldItem.videoPath == newItem.videoPath
    }

    override fun areContentsTheSame(oldItem: Video, newItem: Video): Boolean {
        return oldItem.videoTitle == newItem.videoTitle && oldItem.videoSize == newItem.videoSize
    }
}
