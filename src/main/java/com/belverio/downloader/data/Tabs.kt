/*
 * Room entity for one row of table_tabs, holding a tab's icon bytes, title and site URL; a null id
 * lets Room assign one on insert.
 */
package com.belverio.downloader.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "table_tabs")
data class Tabs (
    @PrimaryKey(autoGenerate = true)
    var id: Int?,

    @ColumnInfo(name = "icon")
    var icon: ByteArray?,

    @ColumnInfo(name = "title")
    var title: String?,

    @ColumnInfo(name = "siteUrl")
    var siteUrl: String?
)
