/*
 * Turns a timestamp in seconds or milliseconds into short relative text, from "just now" up to
 * days ago. Older times fall back to the day of month, short month name and year. It returns null
 * for times in the future or at or before zero.
 */
package com.selsatec.ikenTeacher.extra

import java.text.SimpleDateFormat
import java.util.Calendar

object TimeAgo {
    private const val SECOND_MILLIS = 1000
    private const val MINUTE_MILLIS = 60 * SECOND_MILLIS
    private const val HOUR_MILLIS = 60 * MINUTE_MILLIS
    private const val DAY_MILLIS = 24 * HOUR_MILLIS
    private const val WEEK_MILLIS = 7 * DAY_MILLIS

    public fun getTimeAgo(time: Long): String? {
        val calendar = Calendar.getInstance()
        var time = time
        // Values below 10^12 are read as seconds, e.g. 1_700_000_000 becomes 1_700_000_000_000 ms.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000
        }
        calendar.setTimeInMillis(time)
        val now = System.currentTimeMillis()
        if (time > now || time <= 0) {
            return null
        }

        val diff = now - time
        return when {
            diff < MINUTE_MILLIS -> {
                "just now"
            }
            diff < 2 * MINUTE_MILLIS -> {
                "a minute ago"
            }
            // Integer division: a gap of 10.9 minutes gives "10 minutes ago"; gaps from 50 to 89
            // minutes give "an hour ago".
            diff < 50 * MINUTE_MILLIS -> {
                "${(diff / MINUTE_MILLIS)} minutes ago"
            }
            diff < 90 * MINUTE_MILLIS -> {
                "an hour ago"
            }
            // Counting starts at 90 minutes, so 100 minutes prints "1 hours ago".
            diff < 24 * HOUR_MILLIS -> {
                "${(diff / HOUR_MILLIS)} hours ago"
            }
            diff < 48 * HOUR_MILLIS -> {
                "yesterday"
            }
            // This matches only an exact 7-day gap in milliseconds; any longer gap falls to the
            // date text.
            diff == 1L * WEEK_MILLIS -> {
                "${(diff / WEEK_MILLIS)} week ago"
            }
            // Gaps from 48 hours up to just under 7 days give days, e.g. 3.5 days → "3 days ago".
            diff < 1 * WEEK_MILLIS -> {
                "${(diff / DAY_MILLIS)} days ago"
            }
            else -> {
                 "${calendar.get(Calendar.DAY_OF_MONTH)} ${SimpleDateFormat("MMM").format(calendar.time)} ${calendar.get(Calendar.YEAR)}"
            }
        }
    }
}
