package util

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Times of the gallery: the keys the timeline groups media by, and points in the past.
 */
object TimeFormatter {
    /** The time in milliseconds the given number of days ago. */
    fun daysAgo(days: Int): Long = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days.toLong())

    /** A video's length as a player shows it: "0:05", "12:34", "1:02:03". */
    fun formatDuration(duration: Long): String {
        val seconds = duration / 1000
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s)
        else String.format(Locale.US, "%d:%02d", m, s)
    }

    /** e.g. "2024" */
    fun yearKey(time: Long): String = format("yyyy", time)

    /** e.g. "2024-05" */
    fun monthKey(time: Long): String = format("yyyy-MM", time)

    /** e.g. "2024-05-17" */
    fun dayKey(time: Long): String = format("yyyy-MM-dd", time)

    /** The month as a timeline title shows it, e.g. "May 2024". */
    fun monthTitle(time: Long): String = format("MMMM yyyy", time)

    /** A date as the detail screens show it, e.g. "May 17, 2024". */
    fun formatDate(time: Long): String = DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(time))

    /** A date as a title, with its weekday, e.g. "Friday, May 17, 2024". */
    fun formatDateTitle(time: Long): String = DateFormat.getDateInstance(DateFormat.FULL).format(Date(time))

    /** The time of day, e.g. "2:05 PM". */
    fun formatTime(time: Long): String = DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(time))

    /** Date and time, e.g. "May 17, 2024, 2:05 PM". */
    fun formatDateTime(time: Long): String =
        DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(time))

    private fun format(pattern: String, time: Long): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))
}
