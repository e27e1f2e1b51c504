/*
 * Gives ViewModelProvider a DownloadsViewModel built on the stored DownloadsRepo; create ignores
 * the requested class, and the cast only fits the generic return type.
 */
package com.belverio.downloader.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.belverio.downloader.data.DownloadsRepo

class DownloadsViewModelFactory(private val downloadsRepo: DownloadsRepo) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return DownloadsViewModel(downloadsRepo) as T
    }
}
