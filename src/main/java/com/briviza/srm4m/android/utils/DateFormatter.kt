/*
 * Builds today's date as text: day of month, short month name and year joined by hyphens, with
 * Joda-Time giving the date and the nested enum giving the month names.
 */
package com.briviza.srm4m.android.utils

import org.joda.time.DateTime

class DateFormatter{

    fun today(): String {
        val now = DateTime.now()
        // The day is not zero-padded, so the fifth of a month starts with "5-" rather than "05-".
        return now.dayOfMonth.toString() + "-" + monthName(now.monthOfYear) + "-" + now.year.toString()
    }

    /**
     * Joda months run from 1 to 12; any other number falls back to its own digits, so 13 yields
     * "13".
     */
    fun monthName(month: Int): String {
        return when (month) {
            1 -> Month.Jan.toString()
            2 -> Month.Fev.toString()
            3 -> Month.Mar.toString()
            4 -> Month.April.toString()
            5 -> Month.May.toString()
            6 -> Month.Jun.toString()
            7 -> Month.Jul.toString()
            8 -> Month.Aug.toString()
            9 -> Month.Sept.toString()
            10 -> Month.Oct.toString()
            11 -> Month.Nov.toString()
            12 -> Month.Dec.toString()
            else -> month.toString()
        }
    }

    enum class Month{
        Jan,
        Fev,
        Mar,
        April,
        May,
        Jun,
        Jul,
        Aug,
        Sept,
        Oct,
        Nov,
        Dec
    }
}
