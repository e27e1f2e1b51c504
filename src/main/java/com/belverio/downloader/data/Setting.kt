/*
 * Room row holding all user settings in one record. The id is not generated, so the caller must
 * pick it, and SettingDao reads only the row with id 1.
 */
package com.belverio.downloader.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "settings")
class Setting(
    @PrimaryKey(autoGenerate = false)
    var id: Int?,
    var downloadLocation: String?,
    var downloadOverWifi: Boolean?,
    var homePage: String?,
    var isBlockAds: Boolean?,
    var savePassword: Boolean?,
    var searchEngine: String?,
    var incognitoOn: Boolean?,
    var isPrivateFolder: Boolean?,
    var privateDownloadLocation: String?,
    var desktopModeOn: Boolean?,
    var selectedLanguage: String?,
    var languageCode: String?
)
