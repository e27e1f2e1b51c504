/*
 * Room queries for browsing history, listed newest first.
 */
package com.belverio.downloader.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface HistoryDao {
    /**
     * Converter stores dateAdded as epoch milliseconds, so DESC sorts by time.
     */
    @Query("SELECT * FROM history ORDER BY dateAdded DESC")
    fun getHistory(): LiveData<List<History>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(history: History)

    /**
     * Drops every visit to that URL, not a single entry.
     */
    @Query("DELETE FROM history WHERE siteUrl =:siteUrl")
    suspend fun delete(siteUrl: String?)

    @Query("DELETE FROM history")
    suspend fun deleteFullHistory()
}
