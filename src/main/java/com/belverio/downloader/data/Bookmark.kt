/*
 * Room row of the bookmark table; a null id lets Room assign one on insert, and dateAdded defaults
 * to when the object is built.
 */
package com.belverio.downloader.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Calendar

@Entity(tableName = "bookmark")
class Bookmark(
    @PrimaryKey(autoGenerate = true)
    var id: Int? = null,
    var image: ByteArray?,
    var mainTitle: String?,
    var siteUrl: String?,
    var dateAdded: Calendar? = Calendar.getInstance()
)
