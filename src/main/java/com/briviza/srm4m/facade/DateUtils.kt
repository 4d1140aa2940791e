package com.briviza.srm4m.facade

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale


object DateUtils {
/**
 * SimpleDateFormat is not thread-safe, so addMonths and currentDate each get an instance of their
 * own.
 */
private val packageDateFormatter get() = SimpleDateFormat("dd-MMM-yyyy", Locale.US)

/**returns false if update date is before or equal to actual date
 * returns true if update date is after actual date
 * @param actualDate actual date
 * @param updateDate update date
 */
fun isUpdateAfter(actualDate:String, updateDate:String) : Boolean{
    val format = SimpleDateFormat("dd-MMM-yyyy", Locale.US)
    val actual = format.parse(actualDate)
    val update = format.parse(updateDate)
    val comparison = update.compareTo(actual)
    return when {
        comparison == 0 -> false
        comparison < 0 -> false
        else -> true
    }

}


fun addMonths(date: String, monthToAdd: Int): String {
    val c = Calendar.getInstance()
    c.time = packageDateFormatter.parse(date)
    // The day is clamped to the target month's length, so 31-Jan plus one month gives February's
    // last day.
    c.add(Calendar.MONTH, monthToAdd)
    return packageDateFormatter.format(c.time)
}

fun currentDate(): String{
    return packageDateFormatter.format(Date())
}

fun currentTimestamp(): String {
    val date = Date()
    val dateFormat = "dd-MM-yyyy_HH-mm-ss"

    // Default locale here, unlike the Locale.US formatters above.
    val sdf = SimpleDateFormat(dateFormat)
    return sdf.format(date)
}
}
