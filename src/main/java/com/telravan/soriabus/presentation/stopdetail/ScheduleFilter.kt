/*
 * Picks the schedules that apply at a given moment and relabels them for display. filterSchedules
 * treats holidays as Sunday, keeps the entries of that day type dated after the moment, and
 * rewrites each time through formatTimeLabel. Results are read from schedules, which stays empty
 * until the first call.
 */
package com.telravan.soriabus.presentation.stopdetail

import android.content.Context

import app.util.HolidayChecker

import com.telravan.soriabus.R
import com.telravan.soriabus.model.Day
import com.telravan.soriabus.model.Schedule
import com.telravan.soriabus.model.ScheduleType

import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class ScheduleFilter(private val context: Context) {

    var schedules: List<Schedule> = listOf()
        private set

    /**
     * Under an hour away gives a minute count plus the minuto or minutos string, e.g. 25 minutes
     * gives "25 " plus minutos; otherwise the time is shown as HH:mm in CET. A null date returns
     * defaultToStr.
     */
    private fun formatTimeLabel(date: Calendar?, defaultToStr: String): String {
        var toStr = defaultToStr
        // Hora actual
        val timezone = TimeZone.getTimeZone("CET")
        val ahora = java.util.Calendar.getInstance(timezone)

        if (date != null) {
            val diff = date.timeInMillis - ahora.timeInMillis
            // toMinutes truncates, so 59 min 59 s counts as 59 and stays under the hour threshold.
            val diffMin = TimeUnit.MILLISECONDS.toMinutes(diff)

            if (diffMin < 60) {
                toStr = diffMin.toString() + " "
                toStr += if (diffMin == 1L) {
                    context.getString(R.string.minuto)
                } else {
                    context.getString(R.string.minutos)
                }
            } else {
                val d = Date()
                d.time = date.timeInMillis
                toStr = formatter.format(d)
            }
        }
        return toStr
    }

    fun filterSchedules(schedules: List<Schedule>, date: Calendar) {

        //***************************************
        // Determinar si es festivo o no
        //***************************************
        val day = if (HolidayChecker.isHoliday(context, date) ||
            date.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            Day.SUNDAY
        } else if (date.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            Day.SATURDAY
        } else {
            Day.WEEKDAY
        }

        //***************************************
        // Listado y formateo de los schadules
        //***************************************
        var mutableSchedules: MutableList<Schedule> =
                schedules
                    .filter { it.day == day }
                    .toMutableList()

        // With no schedule for this day type, NO_SERVICE is added, so the SERVICE_ENDED check
        // below sees one item and is skipped.
        if (mutableSchedules.isEmpty()) {
            mutableSchedules.add(Schedule(ScheduleType.NO_SERVICE))
        } else {
            mutableSchedules = mutableSchedules.filter {
                    it.date?.after(date) ?: false
                }
                .map {
                    it.copy(
                        time = this.formatTimeLabel(it.date, it.getText(this.context) ?: "")
                    )
                }
                .toMutableList()
        }

        // Size 0 only happens when the day has schedules but none after date.
        if (mutableSchedules.size == 0) {
            mutableSchedules.add(Schedule(ScheduleType.SERVICE_ENDED))
        }

        this.schedules = mutableSchedules
    }

    companion object {
        /**
         * Fixed to CET, the same zone used for the minute difference.
         */
        private val formatter = java.text.SimpleDateFormat("HH:mm").apply { timeZone = TimeZone.getTimeZone("CET") }
    }
}
