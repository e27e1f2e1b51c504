package com.belverio.downloader.fragments

internal class ReceivedIconTabUpdate(private val client: HomeWebChromeClient) {
    suspend fun execute() {
        // If the update itself fails, no insert is tried.
        val tabUpdate = try {
            client.fragment.tabsRepo.updateTabData(client.fragment.currentTab!!)
        } catch (ignore: Exception) {
            return
        }

        try {
            // Zero updated rows means the tab is not stored yet, so it is inserted.
            if (tabUpdate.toInt() == 0) {
                // The new row id is kept, so later events update this row instead of adding more.
                client.fragment.currentTab!!.id = client.fragment.tabsRepo.insert(client.fragment.currentTab!!).toInt()
            }
        } catch (ignore: Exception) {
        }
    }
}
