/*
 * Thin pass-through over BookmarkDao, kept as a single process-wide instance.
 */
package com.belverio.downloader.data

import androidx.lifecycle.LiveData

/**
 * The private constructor forces creation through getInstance.
 */
class BookmarkRepo private constructor(private val bookmarkDao: BookmarkDao) {

    fun getBookMark(): LiveData<List<Bookmark>> {
        return bookmarkDao.getBookMark()
    }

    /**
     * Suspending calls must run inside a coroutine; Room moves the query off the main thread.
     */
    suspend fun isBookmarked(siteUrl: String?): Boolean {
        return bookmarkDao.isBookmarked(siteUrl)
    }

    suspend fun insert(bookmark: Bookmark) {
        bookmarkDao.insert(bookmark)
    }

    suspend fun deleteAllBookmark() {
        bookmarkDao.deleteAllBookmark()
    }

    suspend fun delete(siteUrl: String?) {
        bookmarkDao.delete(siteUrl)
    }

    companion object {
        @Volatile
        private var instance: BookmarkRepo? = null

        /**
         * Whichever DAO is passed on the first call is kept; the argument on every later call is
         * ignored.
         */
        fun getInstance(bookmarkDao: BookmarkDao): BookmarkRepo {
            return instance ?: synchronized(this) {
                instance ?: BookmarkRepo(bookmarkDao).also { instance = it }
            }
        }
    }
}
