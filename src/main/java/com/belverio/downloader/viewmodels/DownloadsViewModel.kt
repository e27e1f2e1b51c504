/*
 * Exposes the repository's downloads as LiveData and forwards deletions, keyed by download
 * location, to it.
 */
package com.belverio.downloader.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.belverio.downloader.data.Downloads
import com.belverio.downloader.data.DownloadsRepo

class DownloadsViewModel(private val downloadsRepo: DownloadsRepo) : ViewModel() {
    val downloadsList: LiveData<List<Downloads>> = downloadsRepo.getDownloads()

    /**
     * Suspends, so callers must provide the coroutine scope.
     */
    suspend fun deleteVideo(downloadLocation: String) {
        downloadsRepo.deleteDownload(downloadLocation)
    }
}
