/*
 * Exposes the repository's history list as LiveData and forwards deletion of an entry by site URL.
 */
package com.belverio.downloader.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.belverio.downloader.data.History
import com.belverio.downloader.data.HistoryRepo

class HistoryViewModel(private val historyRepo: HistoryRepo) : ViewModel() {
    val historyList: LiveData<List<History>> = historyRepo.getHistory()

    /**
     * Suspends and runs in the caller's coroutine.
     */
    suspend fun deleteHistory(siteUrl: String) {
        historyRepo.delete(siteUrl)
    }
}
