/*
 * Room queries for the Downloads table, listed with higher ids first.
 */
package com.belverio.downloader.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface DownloadsDao {

    @Query("SELECT * FROM Downloads ORDER BY id DESC")
    fun getDownloads(): LiveData<List<Downloads>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDownload(downloads: Downloads)

    /**
     * Removes every row with that location; a null argument matches no row.
     */
    @Query("DELETE FROM Downloads WHERE downloadLocation = :downloadLocation")
    suspend fun deleteDownload(downloadLocation: String?)

}
