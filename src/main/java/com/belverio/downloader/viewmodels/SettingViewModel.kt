/*
 * Exposes the repository's settings as LiveData and writes updates back in the ViewModel's own
 * coroutine scope.
 */
package com.belverio.downloader.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.belverio.downloader.data.Setting
import com.belverio.downloader.data.SettingRepo

import kotlinx.coroutines.launch

class SettingViewModel(private val settingsRepo: SettingRepo) : ViewModel() {
    val settings: LiveData<Setting> = settingsRepo.settings
    var currentVersion  = "v1.0"

    /**
     * Returns at once; the launched job is cancelled with viewModelScope if the ViewModel is
     * cleared first.
     */
    fun updateSettings(setting: Setting){
        viewModelScope.launch {
            settingsRepo.update(setting)
        }
    }
}
