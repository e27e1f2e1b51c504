/*
 * Gives ViewModelProvider a HistoryViewModel built on the stored HistoryRepo; create ignores the
 * requested class, and the cast only fits the generic return type.
 */
package com.belverio.downloader.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.belverio.downloader.data.HistoryRepo

class HistoryViewModelFactory(private val historyRepo: HistoryRepo) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return HistoryViewModel(historyRepo) as T
    }
}
