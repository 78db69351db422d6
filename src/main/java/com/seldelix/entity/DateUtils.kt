package com.seldelix.entity

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateUtils {

    companion object {

        const val DATE_OF_BIRTH_FORMAT = "yyyy-MM-dd"

        /**
         * Formats date object to a string format.
         *
         * @param date Date object to need to format.
         * @param requiredFormat Format in which output is required.
         *
         * @return Output string if date and requiredFormat is correct otherwise null.
         */
        @JvmStatic
        fun parseDateToString(date: Date?, requiredFormat: String?): String? {
            return if (date != null && !requiredFormat.isNullOrEmpty()) {
                // A new formatter is made on each call because SimpleDateFormat is not
                // thread-safe; output follows the device's default locale.
                SimpleDateFormat(requiredFormat, Locale.getDefault()).format(date)
            } else null
        }

        /**
         * Formats string to date object in a given format.
         *
         * @param dateString String need to format.
         * @param format [dateString] format.
         */
        @JvmStatic
        fun parseStringToDate(dateString: String?, format: String?): Date? {
            return if (dateString != null && !format.isNullOrEmpty()) {
                // parse throws ParseException when dateString does not match the given format.
                SimpleDateFormat(format, Locale.getDefault()).parse(dateString)
            } else null
        }
    }
}
