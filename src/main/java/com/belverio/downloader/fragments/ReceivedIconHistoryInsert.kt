/*
 * Records the current tab's icon, title and site URL as a History entry through HistoryRepo. This
 * happens only when the fragment's setting has incognito off and the tab is not the blank
 * homepage. The entry's first and last fields are always null.
 */
package com.belverio.downloader.fragments

import com.belverio.downloader.data.History
import com.belverio.downloader.data.HistoryRepo

internal class ReceivedIconHistoryInsert(
    private val client: HomeWebChromeClient,
    private val historyRepo: HistoryRepo,
) {
    suspend fun execute() {
        if (isNotIncognito() && !isEmptyHomepage()) {
            historyRepo.insert(
                History(
                    null,
                    client.fragment.currentTab?.icon,
                    client.fragment.currentTab?.title,
                    client.fragment.currentTab?.siteUrl,
                    null
                )
            )
        }
    }

    /**
     * If there is no current tab, the title is null and this returns false, so execute still
     * inserts an entry with all fields null.
     */
    private fun isEmptyHomepage(): Boolean =
        client.fragment.currentTab?.title == "Homepage" && client.fragment.currentTab?.siteUrl == null

    /**
     * False when the fragment has no setting yet, so history is never written without one.
     */
    private fun isNotIncognito(): Boolean =
        !(client.fragment.setting?.incognitoOn ?: true)
}
