/*
 * Pass-through over DownloadsDao, kept as one process-wide instance built with double-checked
 * locking.
 */
package com.belverio.downloader.data

import androidx.lifecycle.LiveData

class DownloadsRepo private constructor(private val downloadsDao: DownloadsDao) {

    fun getDownloads(): LiveData<List<Downloads>> {
        return downloadsDao.getDownloads()
    }

    /**
     * The DAO's REPLACE strategy means inserting a row whose id already exists overwrites that
     * row.
     */
    suspend fun insertDownload(downloads: Downloads) {
        downloadsDao.insertDownload(downloads)
    }

    suspend fun deleteDownload(downloadLocation: String?) {
        downloadsDao.deleteDownload(downloadLocation)
    }

    companion object {
        @Volatile
        private var instance: DownloadsRepo? = null

        /**
         * Only the DAO from the first call is used; later arguments are ignored.
         */
        fun getInstance(downloadsDao: DownloadsDao): DownloadsRepo {
            return instance ?: synchronized(this) {
                instance ?: DownloadsRepo(downloadsDao).also { instance = it }
            }
        }
    }
}
