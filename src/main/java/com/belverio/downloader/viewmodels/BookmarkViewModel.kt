/*
 * Exposes the repository's bookmark list as LiveData and forwards deletions to it; both delete
 * methods suspend, so callers supply the coroutine.
 */
package com.belverio.downloader.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.belverio.downloader.data.Bookmark
import com.belverio.downloader.data.BookmarkRepo

class BookmarkViewModel(private val bookmarkRepo: BookmarkRepo) : ViewModel() {
    /**
     * Fetched once, at construction.
     */
    val bookMarkList: LiveData<List<Bookmark>> = bookmarkRepo.getBookMark()

    suspend fun deleteAllBookmark() {
        bookmarkRepo.deleteAllBookmark()
    }

    suspend fun delete(siteUrl: String) {
        bookmarkRepo.delete(siteUrl)
    }
}
