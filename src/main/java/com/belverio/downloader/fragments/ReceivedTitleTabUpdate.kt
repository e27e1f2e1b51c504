package com.belverio.downloader.fragments

internal class ReceivedTitleTabUpdate(private val client: HomeWebChromeClient) {
    suspend fun execute() {
        // If updating throws, the method returns without inserting.
        val tabUpdate = try {
            client.fragment.tabsRepo.updateTabData(client.fragment.currentTab!!)
        } catch (ignore: Exception) {
            return
        }

        try {
            // A zero row count means the tab is not stored yet; insert errors are ignored.
            if (tabUpdate.toInt() == 0) {
                // The new row id is kept, so later events update this row instead of adding more.
                client.fragment.currentTab!!.id = client.fragment.tabsRepo.insert(client.fragment.currentTab!!).toInt()
            }
        } catch (ignore: Exception) {
        }
    }
}
