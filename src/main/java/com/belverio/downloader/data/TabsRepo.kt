/*
 * Process-wide single repository over TabsDao; every call forwards straight to the DAO, and
 * insertBlankTab adds a fresh placeholder row.
 */
package com.belverio.downloader.data

import androidx.lifecycle.LiveData

class TabsRepo private constructor(private val tabsDao: TabsDao){

    fun getTabs(): LiveData<List<Tabs>> = tabsDao.getTabs()

    suspend fun insert(tabs: Tabs) : Long {
        return  tabsDao.insert(tabs)
    }
    suspend fun updateTabData(tabs: Tabs) : Int {
        return  tabsDao.updateTabData(tabs)
    }

    suspend fun removeTab(tabs: Tabs){
        tabsDao.removeTab(tabs)
    }

    suspend fun deleteAllTab(){
        tabsDao.deleteAllTab()
    }
    suspend fun insertBlankTab(){
        // A null id makes Room generate the key, so each call adds a new row titled Homepage with
        // no icon or URL.
        tabsDao.insert(Tabs(null, null, "Homepage", null))
    }

    companion object {

        // For Singleton instantiation
        @Volatile private var instance: TabsRepo? = null

        /**
         * The volatile read skips locking once set, and the second check inside synchronized stops
         * two threads from both constructing; any tabsDao passed after the first call is ignored.
         */
        fun getInstance(tabsDao: TabsDao) =
            instance
                ?: synchronized(this) {
                instance ?: TabsRepo(tabsDao).also { instance = it }
            }
    }
}
