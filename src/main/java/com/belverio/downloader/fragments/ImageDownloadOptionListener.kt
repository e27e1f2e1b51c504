package com.belverio.downloader.fragments

import com.belverio.downloader.data.Tabs
import com.belverio.downloader.dialogs.ImageDownloadDialog
import com.belverio.downloader.downloadinghelper.PumpHelper
import com.belverio.downloader.model.DownloadVideoData
import com.belverio.downloader.model.VideoResolution
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ImageDownloadOptionListener(private val fragment: HomeFragment) : ImageDownloadDialog.OnImageDownloadOptionChoose {
    override fun onImageView() {
        // Falls back to a fixed address when no link was recorded.
        fragment.setCurrentLink(fragment.longClickObjectLink ?: "www.google.com")
    }

    override fun onShareImage() {
        fragment.shareLink(fragment.longClickObjectLink ?: "www.google.com")
    }

    override fun onSaveImage() {

        // A null link or null webView throws here.
        val videoData = DownloadVideoData(
            fragment .webView!!.title,
            listOf(VideoResolution(fragment.longClickObjectLink!!, null, null, null)),
                0, fragment.longClickObjectLink ,".jpg")

        val videoDownloadHelper = PumpHelper.getInstance(fragment.requireContext())
        videoDownloadHelper.newDownload(videoData, fragment.webView!!.url)
    }

    override fun onCopyToClipboard() {
        fragment.copyLinkToClipboard(fragment.longClickObjectLink)
    }

    override fun onOpenInNewTab() {
        val tabs = Tabs(
            null,
            fragment.currentTab?.icon , fragment.webView!!.title, fragment.longClickObjectLink)

        GlobalScope.launch {
            fragment.tabList = null
            fragment.isLastIdSelected = true
            fragment.tabsRepo.insert(tabs)
        }
    }
}
