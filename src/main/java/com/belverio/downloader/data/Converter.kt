/*
 * Lets Room store Calendar columns as epoch milliseconds and rebuild them in the device's default
 * time zone.
 */
package com.belverio.downloader.data

import androidx.room.TypeConverter
import java.util.Calendar

class Converter {
    @TypeConverter
    fun dateStampToCalendar(value: Long): Calendar {
        return Calendar.getInstance().apply { timeInMillis = value }
    }

    @TypeConverter
    fun calendarToDateStamp(calendar: Calendar?): Long? {
        return calendar?.timeInMillis
    }
}
