package com.belverio.downloader.fragments

import android.content.res.ColorStateList
import androidx.core.content.ContextCompat
import com.belverio.downloader.R
import com.belverio.downloader.views.MovableFloatingActionButton

internal class ReceivedTitleFabTint(private val client: HomeWebChromeClient) {
    suspend fun execute() {
        // The view may be gone by the time this runs; then there is no button to reset.
        val fabDownload: MovableFloatingActionButton = client.fragment.view
            ?.findViewById(R.id.fabDownload) ?: return
        fabDownload.backgroundTintList = ColorStateList.valueOf(
            ContextCompat.getColor(
                fabDownload.context,
                R.color.colorBadgeText
            )
        )
    }
}
