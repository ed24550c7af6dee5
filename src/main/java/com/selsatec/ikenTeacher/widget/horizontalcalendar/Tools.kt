/*
 * Formats calendar dates as day-month-year strings in the US locale, the key the calendar uses to
 * match, tag and select days.
 */
package com.selsatec.ikenTeacher.widget.horizontalcalendar

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object Tools {
    const val DATE_FORMAT = "dd-MM-yyyy"

    fun format(calendar: Calendar): String = SimpleDateFormat(DATE_FORMAT, Locale.US).format(calendar.time)

    @JvmStatic
    fun getFormattedDateToday(): String = format(Calendar.getInstance())
}
