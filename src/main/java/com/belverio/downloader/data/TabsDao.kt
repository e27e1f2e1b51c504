/*
 * Room data-access interface for table_tabs: suspend calls insert, update or delete one tab or
 * clear the table, while getTabs exposes every row as LiveData that re-emits when the table
 * changes.
 */
package com.belverio.downloader.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface TabsDao {

    /**
     * With IGNORE, a row whose primary key already exists is skipped and the returned row id is
     * -1.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(tabs: Tabs): Long

    /**
     * Matches the row by primary key and returns how many rows were updated.
     */
    @Update
    suspend fun updateTabData(tabs: Tabs): Int

    @Delete
    suspend fun removeTab(tabs: Tabs)

    @Query("DELETE FROM table_tabs")
    suspend fun deleteAllTab()

    @Query("SELECT * FROM table_tabs")
    fun getTabs(): LiveData<List<Tabs>>


}
