/*
 * Gives ViewModelProvider a ShowAllTabsViewModel built on the stored TabsRepo; create ignores the
 * requested class, and the cast only fits the generic return type.
 */
package com.belverio.downloader.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.belverio.downloader.data.TabsRepo

class ShowAllTabsViewModelFactory(private val tabsRepo: TabsRepo) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ShowAllTabsViewModel(tabsRepo) as T
    }
}
