/*
 * Exposes the open tabs as LiveData and runs tab removal, clear-all and blank-tab insertion in
 * viewModelScope; with a null repository, tabs stays null and each action does nothing.
 */
package com.belverio.downloader.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.belverio.downloader.data.Tabs
import com.belverio.downloader.data.TabsRepo

import kotlinx.coroutines.launch

class ShowAllTabsViewModel(private val tabsRepo: TabsRepo?)  : ViewModel() {
    var tabs: LiveData<List<Tabs>>? = tabsRepo?.getTabs()

    fun removeTab(tabs: Tabs?) {
        viewModelScope.launch {
            // The null tab is only dereferenced when a repository exists.
            tabsRepo?.removeTab(tabs!!)
        }
    }

    fun deleteAllTab() {
        viewModelScope.launch {
            tabsRepo?.deleteAllTab()
        }
    }

    fun insertBlankTab() {
        viewModelScope.launch {
            tabsRepo?.insertBlankTab()
        }
    }

}
