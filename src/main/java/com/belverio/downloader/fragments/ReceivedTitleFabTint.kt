package com.belverio.downloader.fragments

import android.content.res.ColorStateList
import androidx.core.content.ContextCompat
import com.belverio.downloader.R
import com.belverio.downloader.views.MovableFloatingActionButton

internal class ReceivedTitleFabTint(private val client: HomeWebChromeClient) {
    suspend fun execute() {
        // Throws if the fragment has no view, so call only while it is attached.
        val fabDownload: MovableFloatingActionButton = client.fragment.view!!
            .findViewById(R.id.fabDownload)
        fabDownload.backgroundTintList = ColorStateList.valueOf(
            ContextCompat.getColor(
                client.fragment.requireContext(),
                R.color.colorBadgeText
            )
        )
    }
}
