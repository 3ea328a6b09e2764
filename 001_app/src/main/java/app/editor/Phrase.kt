/*
 * Expands a phrase's placeholder tokens: date and time fields first, then a literal percent, then
 * the cursor mark, then clipboard text, always in that order. format2 does one contains check and
 * one global replace per token, calling the companion helpers for numbers and the name helpers for
 * strings, which look up resource ids from the tables through the context in appInstance. The
 * cursor position travels back through a one-element array and is moved when clipboard text
 * expands in front of it.
 */
package app.editor

import android.content.ClipboardManager
import android.content.Context
import jp.sysara.pandora.jota.plus.R
import java.time.DayOfWeek
import java.time.LocalDateTime
import java.time.temporal.IsoFields
import java.time.temporal.WeekFields
import java.util.Locale

/**
 * Expands placeholder tokens in text against a given time. The name tables below are indexed by
 * numbers the format helpers compute.
 */
class Phrase(val appInstance: AppInstance, val text: String, val enabled: Boolean) {
    // Callers (PhraseStore, AddPhraseActivity's preview) pass the phrase store.
    constructor(store: PhraseStore, text: String, enabled: Boolean) : this(AppInstance(store.context), text, enabled)

    /**
     * Resource ids, index 0 January; formatMonthName reads this table for "%MMM%".
     */
    val monthNamesEn = intArrayOf(
        R.string.label_january_en,
        R.string.label_february_en,
        R.string.label_march_en,
        R.string.label_april_en,
        R.string.label_may_en,
        R.string.label_june_en,
        R.string.label_july_en,
        R.string.label_august_en,
        R.string.label_september_en,
        R.string.label_october_en,
        R.string.label_november_en,
        R.string.label_december_en,
    )

    /**
     * Same January-first order, read for "%MMMM%".
     */
    val monthNames = intArrayOf(
        R.string.label_january,
        R.string.label_february,
        R.string.label_march,
        R.string.label_april,
        R.string.label_may,
        R.string.label_june,
        R.string.label_july,
        R.string.label_august,
        R.string.label_september,
        R.string.label_october,
        R.string.label_november,
        R.string.label_december,
    )

    /**
     * Index 0 before noon, 1 from noon; read for "%ampm%".
     */
    val amPmEn = intArrayOf(
        R.string.label_am_en,
        R.string.label_pm_en,
    )

    /**
     * Same two slots, read for "%AMPM%".
     */
    val amPm = intArrayOf(
        R.string.label_am,
        R.string.label_pm,
    )

    /**
     * Sunday first, so index 0 is Sunday; formatDayName remaps ISO weekday values to match.
     */
    val dayNamesEn = intArrayOf(
        R.string.label_sunday_en,
        R.string.label_monday_en,
        R.string.label_tuesday_en,
        R.string.label_wednesday_en,
        R.string.label_thursday_en,
        R.string.label_friday_en,
        R.string.label_saturday_en,
    )

    /**
     * Sunday-first short names, read for "%n%".
     */
    val dayShortNamesEn = intArrayOf(
        R.string.label_sun_en,
        R.string.label_mon_en,
        R.string.label_tue_en,
        R.string.label_wed_en,
        R.string.label_thu_en,
        R.string.label_fri_en,
        R.string.label_sat_en,
    )

    /**
     * Sunday-first full names, read for "%NN%".
     */
    val dayNames = intArrayOf(
        R.string.label_sunday,
        R.string.label_monday,
        R.string.label_tuesday,
        R.string.label_wednesday,
        R.string.label_thursday,
        R.string.label_friday,
        R.string.label_saturday,
    )

    /**
     * Sunday-first short names, read for "%N%".
     */
    val dayShortNames = intArrayOf(
        R.string.label_sun,
        R.string.label_mon,
        R.string.label_tue,
        R.string.label_wed,
        R.string.label_thu,
        R.string.label_fri,
        R.string.label_sat,
    )

    /**
     * Returns text with every placeholder replaced. cursorpos[0] receives the index of the cursor
     * marker, or -1 when there is none or the item is disabled.
     */
    fun format2(now: LocalDateTime, cursorpos: IntArray): String {
        // Strings are immutable, so text itself is never changed and the same phrase can be
        // expanded again.
        var ret = text

        // Reset first so a disabled item, or a text without "%|%", reports -1.
        cursorpos[0] = -1
        // A disabled phrase comes back verbatim, tokens included.
        if (!enabled) {
            return ret
        }

        // None of these tokens holds a regex metacharacter, so toRegex matches them literally. No
        // token is a substring of another ("%M%" cannot match inside "%MM%"), so their order among
        // themselves does not matter.
        if (ret.contains("%yyyy%")) {
            // Each replace is global: every occurrence of a token gets the same value, taken from
            // the one now.
            ret = ret.replace("%yyyy%".toRegex(), formatYear(now, 4))
        }
        if (ret.contains("%yy%")) {
            ret = ret.replace("%yy%".toRegex(), formatYear(now, 2))
        }
        if (ret.contains("%M%")) {
            // With month value 3, "%M%" gives "3" and "%MM%" gives "03".
            ret = ret.replace("%M%".toRegex(), formatMonth(now, 1))
        }
        if (ret.contains("%MM%")) {
            ret = ret.replace("%MM%".toRegex(), formatMonth(now, 2))
        }
        // "%MMM%" gives the English month name, "%MMMM%" the localized one.
        if (ret.contains("%MMM%")) {
            // The name helpers return string resources, so the result depends on the resources the
            // device supplies for that id.
            ret = ret.replace("%MMM%".toRegex(), formatMonthName(now, false))
        }
        if (ret.contains("%MMMM%")) {
            ret = ret.replace("%MMMM%".toRegex(), formatMonthName(now, true))
        }
        if (ret.contains("%d%")) {
            // Day 5 gives "5" for "%d%" and "05" for "%dd%".
            ret = ret.replace("%d%".toRegex(), formatDay(now, 1))
        }
        if (ret.contains("%dd%")) {
            ret = ret.replace("%dd%".toRegex(), formatDay(now, 2))
        }
        // Lowercase h is 12-hour (0 to 11), uppercase H is 24-hour.
        if (ret.contains("%h%")) {
            // At 13:05 "%h%" gives "1" and "%hh%" "01"; a 12-hour value never reaches 12.
            ret = ret.replace("%h%".toRegex(), formatHour(now, 1, false))
        }
        if (ret.contains("%hh%")) {
            ret = ret.replace("%hh%".toRegex(), formatHour(now, 2, false))
        }
        if (ret.contains("%H%")) {
            // At 09:40 "%H%" gives "9" and "%HH%" "09"; at 21:40 both give "21".
            ret = ret.replace("%H%".toRegex(), formatHour(now, 1, true))
        }
        if (ret.contains("%HH%")) {
            ret = ret.replace("%HH%".toRegex(), formatHour(now, 2, true))
        }
        if (ret.contains("%m%")) {
            // Minute 7 gives "7" for "%m%" and "07" for "%mm%"; seconds follow the same rule.
            ret = ret.replace("%m%".toRegex(), formatMinute(now, 1))
        }
        if (ret.contains("%mm%")) {
            ret = ret.replace("%mm%".toRegex(), formatMinute(now, 2))
        }
        if (ret.contains("%s%")) {
            ret = ret.replace("%s%".toRegex(), formatSecond(now, 1))
        }
        if (ret.contains("%ss%")) {
            ret = ret.replace("%ss%".toRegex(), formatSecond(now, 2))
        }
        // "%ms%" is unpadded milliseconds (0 to 999), "%MS%" is zero-padded to three digits.
        if (ret.contains("%ms%")) {
            // At 7_500_000 ns past the second, "%ms%" gives "7" and "%MS%" "007".
            ret = ret.replace("%ms%".toRegex(), formatMillis(now, 1))
        }
        if (ret.contains("%MS%")) {
            ret = ret.replace("%MS%".toRegex(), formatMillis(now, 3))
        }
        if (ret.contains("%ampm%")) {
            // From 00:00 to 11:59 the first label of the table is used, from 12:00 to 23:59 the
            // second.
            ret = ret.replace("%ampm%".toRegex(), formatAmPm(now, false))
        }
        if (ret.contains("%AMPM%")) {
            ret = ret.replace("%AMPM%".toRegex(), formatAmPm(now, true))
        }

        // A single letter picks the short name and a double letter the full name; lowercase is
        // English, uppercase localized.
        if (ret.contains("%n%")) {
            ret = ret.replace("%n%".toRegex(), formatDayName(now, false, true))
        }
        if (ret.contains("%nn%")) {
            ret = ret.replace("%nn%".toRegex(), formatDayName(now, false, false))
        }
        if (ret.contains("%N%")) {
            ret = ret.replace("%N%".toRegex(), formatDayName(now, true, true))
        }
        if (ret.contains("%NN%")) {
            ret = ret.replace("%NN%".toRegex(), formatDayName(now, true, false))
        }

        // Numeric weekday: "sun"/"mon" picks the first day of the week, 0/1 the origin. For a
        // Monday: sun0 gives 1, sun1 gives 2, mon0 gives 0, mon1 gives 1.
        if (ret.contains("%nnnsun0%")) {
            // The four weekday tokens differ only in the two flags they pass to formatDayOfWeek.
            ret = ret.replace(
                "%nnnsun0%".toRegex(),
                formatDayOfWeek(now, sundayStart = true, isZeroOrigin = true)
            )
        }
        if (ret.contains("%nnnsun1%")) {
            ret = ret.replace(
                "%nnnsun1%".toRegex(),
                formatDayOfWeek(now, sundayStart = true, isZeroOrigin = false)
            )
        }
        if (ret.contains("%nnnmon0%")) {
            ret = ret.replace(
                "%nnnmon0%".toRegex(),
                formatDayOfWeek(now, sundayStart = false, isZeroOrigin = true)
            )
        }
        if (ret.contains("%nnnmon1%")) {
            ret = ret.replace(
                "%nnnmon1%".toRegex(),
                formatDayOfWeek(now, sundayStart = false, isZeroOrigin = false)
            )
        }

        // Days in early January may belong to week 52 or 53 of the previous week-based year.
        if (ret.contains("%wiso%")) {
            // ISO-8601の週（何日始まりでも）
            ret = ret.replace(
                "%wiso%".toRegex(),
                String.format(Locale.US, "%02d", now[IsoFields.WEEK_OF_WEEK_BASED_YEAR])
            )
        }
        // Weeks start on Sunday and the week holding 1 January is week 1, so this can differ from
        // "%wiso%".
        if (ret.contains("%wsun%")) {
            // Locale.US keeps the digits ASCII whatever the device locale; "%02d" turns week 1
            // into "01".
            ret = ret.replace(
                "%wsun%".toRegex(), String.format(
                    Locale.US,
                    "%02d",
                    now[WeekFields.SUNDAY_START.weekOfYear()]
                )
            )
        }

        if (ret.contains("%doy0%")) {
            // A year has 365 or 366 days, so "%doy1%" runs "001" to "366" and "%doy0%" "000" to
            // "365".
            ret = ret.replace("%doy0%".toRegex(), formatDayOfYear(now, true))
        }
        if (ret.contains("%doy1%")) {
            ret = ret.replace("%doy1%".toRegex(), formatDayOfYear(now, false))
        }

        // Runs after the date tokens, so a "%" produced here is never expanded as one of them.
        // A "%%" that is the edge of a following "%|%" or "%clip%" token is left to that token.
        if (ret.contains("%%")) {
            // "50%% off" becomes "50% off"; in "%%|%" the pair is kept because "|%" follows it, so
            // the cursor mark after it is still found.
            ret = ret.replace("%%(?!\\|%|clip%)".toRegex(), "%")
        }

        // Plain, non-regex replace because "|" is regex alternation. The index is that of the
        // first marker in the text as expanded so far; every marker is removed.
        if (ret.contains("%|%")) {
            // "Dear %|%," gives cursor 5 and the text "Dear ,"; date tokens before the mark are
            // already expanded, so the index counts their output.
            cursorpos[0] = ret.indexOf("%|%")
            // Replacing all markers means a second "%|%" is removed but never reported.
            ret = ret.replace("%|%", "")
        }

        // Expanded last, so "%" sequences inside clipboard text stay literal. Uses the text of the
        // first clip item that has any; a missing or empty clip just removes the token.
        if (ret.contains("%clip%")) {
            // The clipboard is read only when the token is present, through the context held by
            // appInstance.
            val clipboard = appInstance.context!!.getSystemService(Context.CLIPBOARD_SERVICE)!! as ClipboardManager
            // primaryClip is null when the clipboard holds nothing, which leaves cliptext null.
            val clipdata = clipboard.primaryClip

            // Stays null when there is no clip or every item's text is null.
            var cliptext: CharSequence? = null
            if (clipdata != null) {
                // Stops at the first item whose text is non-null; an item carrying only a URI or
                // intent has null text and is passed over.
                for (i in 0..<clipdata.itemCount) {
                    val item = clipdata.getItemAt(i)

                    cliptext = item.text

                    if (cliptext != null) {
                        break
                    }
                }
            }
            // The cursor index was taken before this expansion: move it by the length change of
            // each token in front of it.
            val clipsBefore = if (cursorpos[0] < 0) 0 else ret.substring(0, cursorpos[0]).split("%clip%").size - 1
            // Example: "a%clip%b%|%" leaves "a%clip%b" with cursor 8; one token lies before it, so
            // with clip text "xyz" the cursor moves by 3 - 6 to 5, the end of "axyzb".
            cursorpos[0] += clipsBefore * ((cliptext?.length ?: 0) - "%clip%".length)
            // Null and empty clip text both shifted the cursor by -6 per token above, matching
            // this removal.
            ret = if (cliptext == null || cliptext.length == 0) {
                ret.replace("%clip%", "")
            }else{
                ret.replace("%clip%", cliptext.toString())
            }
        }


        return ret
    }

    /**
     * hour / 12 is 0 for hours 0 to 11 and 1 for 12 to 23. upper = true selects amPm, false
     * selects amPmEn.
     */
    fun formatAmPm(now: LocalDateTime, upper: Boolean): String {
        // Hours 0 to 11 give 0 and 12 to 23 give 1; % 2 keeps the index within the two-entry
        // tables.
        var index = now.hour / 12
        index %= 2
        var res = if (upper) {
            amPm[index]
        } else {
            amPmEn[index]
        }
        // Resolved through the context's resources on each call, so the strings follow the current
        // configuration.
        return appInstance.context!!.resources.getString(res)
    }

    fun formatDayName(now: LocalDateTime, localize: Boolean, short: Boolean): String {
        // ISO values run Monday = 1 to Sunday = 7 and are remapped to Sunday = 0 to Saturday = 6.
        // Monday: 1 → 2 → 1; Sunday: 7 → 1 → 0.
        var dayOfWeek = now.dayOfWeek.value
        // Tuesday: ISO 2 becomes 3 here and 2 after the decrement, Tuesday's index in the
        // Sunday-first tables.
        if (dayOfWeek == DayOfWeek.SUNDAY.value) dayOfWeek = 1
        else dayOfWeek++

        dayOfWeek -= 1

        // localize picks the tables without _en; short picks the short-name tables.
        var res = if (localize) {
            if (short) dayShortNames[dayOfWeek]
            else dayNames[dayOfWeek]
        } else {
            if (short) dayShortNamesEn[dayOfWeek]
            else dayNamesEn[dayOfWeek]
        }
        return appInstance.context!!.resources.getString(res)
    }

    fun formatMonthName(now: LocalDateTime, localize: Boolean): String {
        // monthValue is 1 to 12; minus one indexes the January-first tables.
        var month = now.monthValue - 1

        // March, value 3, reads index 2 of either table.
        var res = if (localize) {
            monthNames[month]
        } else {
            monthNamesEn[month]
        }
        return appInstance.context!!.resources.getString(res)
    }

    /**
     * In these helpers, style 1 is unpadded and 2 (3 for millis) is zero-padded. Any other style
     * returns "err".
     */
    companion object {
        fun formatYear(now: LocalDateTime, style: Int): String {
            val result: String
            val year = now.year
            // Only styles 2 and 4 are handled here; style 1 returns "err".
            when (style) {
                // Keeps the last two digits, so a year ending in 07 gives "07".
                2 -> result = String.format("%02d", year % 100)

                // %04d pads to at least four digits and never truncates.
                4 -> result = String.format("%04d", year)

                else -> result = "err"
            }
            return result
        }

        fun formatMonth(now: LocalDateTime, style: Int): String {
            val result: String
            val month = now.monthValue
            when (style) {
                1 -> result = month.toString()

                // %02d adds a leading zero only to single digits.
                2 -> result = String.format("%02d", month)

                else -> result = "err"
            }
            return result
        }

        fun formatDay(now: LocalDateTime, style: Int): String {
            val result: String
            val day = now.dayOfMonth
            when (style) {
                1 -> result = day.toString()

                2 -> result = String.format("%02d", day)

                else -> result = "err"
            }
            return result
        }

        fun formatHour(now: LocalDateTime, style: Int, is24: Boolean): String {
            val result: String
            var hour = now.hour
            // Only the 12-hour path folds the hour; 24-hour output keeps 0 to 23.
            if (!is24) {
                // Midnight and noon both give 0; hour 13 gives 1.
                hour %= 12
            }
            when (style) {
                1 -> result = hour.toString()

                2 -> result = String.format("%02d", hour)

                else -> result = "err"
            }
            return result
        }

        fun formatMinute(now: LocalDateTime, style: Int): String {
            val result: String
            val minute = now.minute
            when (style) {
                1 -> result = minute.toString()

                2 -> result = String.format("%02d", minute)

                else -> result = "err"
            }
            return result
        }

        fun formatSecond(now: LocalDateTime, style: Int): String {
            val result: String
            val second = now.second
            when (style) {
                1 -> result = second.toString()

                2 -> result = String.format("%02d", second)

                else -> result = "err"
            }
            return result
        }

        fun formatMillis(now: LocalDateTime, style: Int): String {
            val result: String
            // Truncates nanoseconds to whole milliseconds: 7_999_999 ns gives 7.
            val msec = now.nano / 1000 / 1000
            // Only styles 1 and 3 are handled; style 2 returns "err", unlike the other time
            // helpers.
            when (style) {
                1 -> result = msec.toString()

                3 -> result = String.format("%03d", msec)

                else -> result = "err"
            }
            return result
        }

        fun formatDayOfWeek(now: LocalDateTime, sundayStart: Boolean, isZeroOrigin: Boolean): String {
            // Sunday start: Sunday = 1 ... Saturday = 7; otherwise ISO: Monday = 1 ... Sunday = 7
            var dayOfWeek = if (sundayStart) {
                // Sunday, ISO 7, becomes 1; every other day moves up one, so Saturday, ISO 6,
                // becomes 7.
                val value = now.dayOfWeek.value
                if (value == DayOfWeek.SUNDAY.value) 1 else value + 1
            } else {
                // Without sundayStart the ISO value is kept: Monday 1 to Sunday 7.
                now.dayOfWeek.value
            }

            // Zero origin shifts down by one, so Sunday with sundayStart gives "0".
            if( isZeroOrigin ){
                // Applied after the mapping, so the Monday-start range becomes 0 to 6 and the
                // Sunday-start one 0 to 6 too.
                dayOfWeek--
            }
            // For a Sunday: sun0 gives "0", sun1 "1", mon0 "6", mon1 "7".
            return dayOfWeek.toString()
        }


        /**
         * 1 January gives "001", or "000" with zero origin; the value is padded to at least three
         * digits.
         */
        fun formatDayOfYear(now: LocalDateTime, isZeroOrigin: Boolean): String {
            var dayOfYear = now.dayOfYear

            if( isZeroOrigin ){
                dayOfYear--
            }
            // Locale.US keeps ASCII digits; "%03d" never truncates, so "366" passes through whole.
            return String.format(Locale.US, "%03d", dayOfYear)
        }
    }
}
