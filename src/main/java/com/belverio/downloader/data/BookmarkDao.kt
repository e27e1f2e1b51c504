/*
 * Room queries for the bookmark table, with the list exposed as LiveData that re-emits whenever
 * the table changes.
 */
package com.belverio.downloader.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface BookmarkDao {
    @Query("SELECT * FROM bookmark ORDER BY dateAdded DESC")
    fun getBookMark(): LiveData<List<Bookmark>>

    /**
     * A null siteUrl compares as NULL in SQL, so this returns false; delete with null likewise
     * removes nothing.
     */
    @Query("SELECT EXISTS(SELECT * FROM bookmark WHERE siteUrl =:siteUrl)")
    suspend fun isBookmarked(siteUrl: String?): Boolean

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(bookmark: Bookmark)

    @Query("DELETE FROM bookmark")
    suspend fun deleteAllBookmark()

    @Query("DELETE FROM bookmark WHERE siteUrl =:siteUrl")
    suspend fun delete(siteUrl: String?)
}
