/*
 * Pass-through over HistoryDao, kept as one process-wide instance.
 */
package com.belverio.downloader.data

import androidx.lifecycle.LiveData

class HistoryRepo private constructor(private val historyDao: HistoryDao) {

    /**
     * Returns Room's LiveData, which updates when history rows are added or removed.
     */
    fun getHistory(): LiveData<List<History>> {
        return historyDao.getHistory()
    }

    suspend fun insert(history: History) {
        historyDao.insert(history)
    }

    suspend fun delete(siteUrl: String?) {
        historyDao.delete(siteUrl)
    }

    suspend fun deleteFullHistory() {
        historyDao.deleteFullHistory()
    }

    companion object {
        @Volatile
        private var instance: HistoryRepo? = null

        /**
         * Built lazily under a lock; the DAO from the first call is kept and later arguments are
         * ignored.
         */
        fun getInstance(historyDao: HistoryDao): HistoryRepo {
            return instance ?: synchronized(this) {
                instance ?: HistoryRepo(historyDao).also { instance = it }
            }
        }
    }
}
