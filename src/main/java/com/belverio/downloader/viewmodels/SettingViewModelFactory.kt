/*
 * Gives ViewModelProvider a SettingViewModel built on the stored SettingRepo; create ignores the
 * requested class, and the cast only fits the generic return type.
 */
package com.belverio.downloader.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.belverio.downloader.data.SettingRepo

class SettingViewModelFactory(private val settingRepo: SettingRepo) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SettingViewModel(settingRepo) as T
    }
}
