/*
 * Shows a date as day, month and year wheels that all read and write one shared Calendar. setup
 * loads the wheels from a date and installs listeners that shift the calendar by the gap between
 * the picked value and the current one. Month and year changes then rebuild the day wheel. Each
 * wheel's setupView must run before setup, because a wheel without an adapter ignores data and
 * selection.
 */
package com.talsano.surveys.presentation.question.date.micro

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import tr.com.obbetec.invidyo.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class MicroDateView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?
) : FrameLayout(context, attrs, 0) {

    private val dayWheel: MicroWheelPickerView
    private val monthWheel: MicroWheelPickerView
    private val yearWheel: MicroWheelPickerView
    val overlay: View
    /**
     * Starts at January 1 and moves forward one month per name while monthNames is built, so it
     * must be declared before that list.
     */
    private val startCalendar =
            Calendar.getInstance().apply {
                set(2020, 0, 1)
            }

    /**
     * LLLL gives the standalone full month name in the default locale.
     */
    private val monthFormat = SimpleDateFormat("LLLL", Locale.getDefault())
    private val monthNames =
            (1..12).map {
                monthFormat.format(startCalendar.time).apply {
                    startCalendar.add(Calendar.MONTH, 1)
                }
            }

    /**
     * Holds the picked date; the wheel listeners change it in place, so callers read the selection
     * from here.
     */
    val calendar = Calendar.getInstance(Locale.getDefault())

    init {
        val view = View.inflate(context, R.layout.view_micro_date, this)

        dayWheel = view.findViewById(R.id.view_micro_date_day_wheel)
        monthWheel = view.findViewById(R.id.view_micro_date_month_wheel)
        yearWheel = view.findViewById(R.id.view_micro_date_year_wheel)
        overlay = view.findViewById(R.id.view_micro_date_overlay)
    }

    private fun setupDayWheel(onValueChanged: (String) -> Unit) {
        val localCalendar = calendar
        val maxValue = localCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        val minValue = 1
        val days = (minValue..maxValue).map { it.toString() }
        dayWheel.apply {
            setWheelData(days)
            setNewValue(localCalendar[Calendar.DAY_OF_MONTH].toString())
            this.onValueChanged = onValueChanged
        }
    }

    private fun setupMonthWheel(onValueChanged: (String) -> Unit) {
        val localMonths = monthNames
        monthWheel.apply {
            setWheelData(localMonths)
            // Calendar months run 0 to 11, which matches the list index of monthNames.
            setNewValue(localMonths[calendar[Calendar.MONTH]])
            this.onValueChanged = onValueChanged
        }
    }

    private fun setupYearWheel(onValueChanged: (String) -> Unit) {
        val currentYear = Calendar.getInstance()[Calendar.YEAR]
        // Spans 101 years around today's year, not around the selected date.
        val lowestYear = currentYear - 80
        val highestYear = currentYear + 20

        val years =
                (lowestYear..highestYear).map { it.toString() }

        yearWheel.apply {
            setWheelData(years)
            setNewValue(calendar[Calendar.YEAR].toString())
            this.onValueChanged = onValueChanged
        }
    }

    fun setup(date: Date?) {
        date?.let { calendar.time = it }

        setupDayWheel { newValue ->
            val currentDay = calendar[Calendar.DAY_OF_MONTH]
            val difference = newValue.toInt() - currentDay
            // Adding the difference keeps month and year, because the wheel's days never exceed
            // the month's maximum.
            calendar.add(Calendar.DAY_OF_MONTH, difference)
        }

        setupMonthWheel { monthName ->
            val dif = monthNames.indexOf(monthName) - calendar[Calendar.MONTH]
            // Calendar.add pins the day to the new month's last day, e.g. January 31 plus one
            // month gives February 28 or 29, hence the day wheel refresh.
            calendar.add(Calendar.MONTH, dif)
            refreshDayWheel()
        }

        setupYearWheel { newValue ->
            val currentYear = calendar[Calendar.YEAR]
            val difference = newValue.toInt() - currentYear
            calendar.add(Calendar.YEAR, difference)
            // A year change can move February 29 to February 28 in the same way.
            refreshDayWheel()
        }
    }

    // Month length can change after a month or year switch, so the day list is rebuilt.
    private fun refreshDayWheel() {
        val localCalendar = calendar
        val maxValue = localCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        val minValue = 1
        val days = (minValue..maxValue).map { it.toString() }
        dayWheel.apply {
            setWheelData(days)
            // The listener installed by setupDayWheel stays; only the data and the selection are
            // replaced.
            setNewValue(localCalendar[Calendar.DAY_OF_MONTH].toString())
        }
    }
}
