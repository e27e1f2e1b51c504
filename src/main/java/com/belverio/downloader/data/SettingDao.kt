/*
 * Room access to the single settings row with id 1.
 */
package com.belverio.downloader.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface SettingDao {

    /**
     * Emits null while no row with id 1 exists.
     */
    @Query("SELECT * FROM settings WHERE id=1")
    fun getSettings(): LiveData<Setting>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(setting: Setting)

    /**
     * Matches by primary key; with no matching row it changes nothing.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun update(setting: Setting)
}
