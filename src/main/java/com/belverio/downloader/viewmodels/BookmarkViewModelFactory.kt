/*
 * Gives ViewModelProvider a BookmarkViewModel built on the stored BookmarkRepo; create ignores the
 * requested class, and the cast only fits the generic return type.
 */
package com.belverio.downloader.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.belverio.downloader.data.BookmarkRepo

class BookmarkViewModelFactory(private val bookmarkRepo: BookmarkRepo) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return BookmarkViewModel(bookmarkRepo) as T
    }
}
