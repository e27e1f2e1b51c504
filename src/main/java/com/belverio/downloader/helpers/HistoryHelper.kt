/*
 * Turns a list of History entries into one flat display list, putting a title row before entries
 * from today, yesterday or each older calendar day. getDateWiseHistoryList walks the input once,
 * in its given order, and uses the private helpers to compare entries by day and to format titles.
 */
package com.belverio.downloader.helpers

import android.text.format.DateUtils
import com.belverio.downloader.data.History
import com.belverio.downloader.model.DateWiseHistory
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class HistoryHelper {

    /**
     * Returns a new list, and an empty input gives an empty list. An entry with a null dateAdded
     * throws at the !! checks.
     */
    fun getDateWiseHistoryList(historyList: List<History>): List<DateWiseHistory> {
        val dateWiseHistoryList = ArrayList<DateWiseHistory>()
        val calendar = Calendar.getInstance()


        // Starts at today's midnight, so an older entry differs from it and gets its own title
        // row.
        var previousDateObj = getDateObj(calendar)
        for (history in historyList) {
            when {
                DateUtils.isToday((history.dateAdded?.timeInMillis!!)) -> {
                    val todayTitle = "Today"
                    // find returns null when no Today row exists yet, and contains(null) is then
                    // false, so the Today title is added only once, at the first today entry.
                    if (!dateWiseHistoryList.contains(dateWiseHistoryList.find { it.dateTitle == todayTitle })) {
                        dateWiseHistoryList.add(DateWiseHistory(todayTitle, true))
                    }
                    dateWiseHistoryList.add(
                        DateWiseHistory(
                            history.siteUrl,
                            history.title,
                            history.icon
                        )
                    )
                }
                isYesterday(history.dateAdded!!) -> {
                    val yesterdayTitle = "Yesterday"
                    if (!dateWiseHistoryList.contains(dateWiseHistoryList.find { it.dateTitle == yesterdayTitle })) {
                        dateWiseHistoryList.add(
                            DateWiseHistory(
                                yesterdayTitle,
                                true
                            )
                        )
                    }
                    dateWiseHistoryList.add(
                        DateWiseHistory(
                            history.siteUrl,
                            history.title,
                            history.icon
                        )
                    )
                }
                else -> {
                    // Entries that follow each other on the same day share one title. For example,
                    // two entries from one older day and then one from an earlier day give title,
                    // entry, entry, title, entry.
                    if (previousDateObj != getDateObj(history.dateAdded!!)) {
                        val readableTitle = getReadableTitle(history.dateAdded!!)
                        dateWiseHistoryList.add(DateWiseHistory(readableTitle, true))

                    }
                    dateWiseHistoryList.add(
                        DateWiseHistory(
                            history.siteUrl,
                            history.title,
                            history.icon
                        )
                    )
                    // Only older entries move the date-header tracker forward
                    previousDateObj = getDateObj(history.dateAdded!!)
                }
            }
        }

        return dateWiseHistoryList
    }


    /**
     * Formats to day/month/year and parses the text back, which drops the time of day, so two
     * Calendars on the same day give equal Dates.
     */
    private fun getDateObj(calendar: Calendar): java.util.Date? {
        val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        return sdf.parse(sdf.format(calendar.time))
    }

    /**
     * Moving the time forward one day turns the yesterday check into a today check.
     */
    private fun isYesterday(calendar: Calendar): Boolean {
        val time = calendar.time
        return DateUtils.isToday(time.time + DateUtils.DAY_IN_MILLIS)
    }


    private fun getReadableTitle(calendar: Calendar): String {
        val sdf = SimpleDateFormat("dd, MMM yy", Locale.getDefault())
        return sdf.format(calendar.time)
    }

}
