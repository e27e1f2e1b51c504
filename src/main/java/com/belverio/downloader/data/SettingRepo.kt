/*
 * Exposes the settings row and its updates as one process-wide instance.
 */
package com.belverio.downloader.data

import androidx.lifecycle.LiveData

class SettingRepo private constructor(private val settingsDao: SettingDao) {
    suspend fun update(setting: Setting) {
        settingsDao.update(setting)
    }

    /**
     * The getter calls the DAO on each read, so every access returns a new LiveData.
     */
    val settings: LiveData<Setting>
        get() = settingsDao.getSettings()

    companion object {
        @Volatile
        private var instance: SettingRepo? = null

        fun getInstance(settingsDao: SettingDao): SettingRepo {
            return instance ?: synchronized(this) {
                instance ?: SettingRepo(settingsDao).also { instance = it }
            }
        }
    }

}
