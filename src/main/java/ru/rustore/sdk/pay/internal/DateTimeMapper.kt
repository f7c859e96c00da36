/*
 * Parses server date-times that carry a zone offset into Date.
 */
package ru.rustore.sdk.pay.internal

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Reads the server's ISO-8601 date-times. */
internal class DateTimeMapper {
    /**
     * Builds a new formatter on each call; parse throws ParseException on text that does not fit
     * the pattern.
     */
    fun map(value: String): Date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ROOT).parse(value)!!
}
