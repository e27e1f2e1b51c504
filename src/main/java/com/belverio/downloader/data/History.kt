package com.belverio.downloader.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Calendar

@Entity(tableName = "history")
class History(
    @PrimaryKey(autoGenerate = true)
    var id: Int?,
    var icon: ByteArray?,
    var title: String?,
    var siteUrl: String?,
    dateAdded: Calendar?
) {
    // Falls back to the current time when no date is given
    var dateAdded: Calendar? = if (dateAdded == null) Calendar.getInstance() else dateAdded

}
