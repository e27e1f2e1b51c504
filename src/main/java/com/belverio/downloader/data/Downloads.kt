/*
 * Room row for a download; a null id lets Room assign the next key on insert.
 */
package com.belverio.downloader.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "Downloads")
class Downloads(
    @PrimaryKey(autoGenerate = true)
    var id: Int?,
    var downloadFrom: String?,
    var downloadLocation: String?,
    var videoTitle: String?,
    var downloadId: String?) {
}
