package com.belverio.downloader.fragments

internal class ReceivedIconTabUpdate(private val client: HomeWebChromeClient) {
    suspend fun execute() {
        // If the update itself fails, no insert is tried.
        val tabUpdate = try {
            client.fragment.tabsRepo.updateTabData(client.fragment.currentTab)
        } catch (ignore: Exception) {
            return
        }

        try {
            // Zero updated rows means the tab is not stored yet, so it is inserted.
            if (tabUpdate.toInt() == 0) {
                client.fragment.tabsRepo.insert(client.fragment.currentTab!!)
            }
        } catch (ignore: Exception) {
        }
    }
}
