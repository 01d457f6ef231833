/*
 * Serializable entry whose type decides its display text: SCHEDULE shows the stored time, other
 * types map to string resources via a Context.
 */
package com.telravan.soriabus.model

import android.content.Context

import com.telravan.soriabus.R

import java.io.Serializable
import java.util.Calendar

/**Schedule entry; [getText] turns its type into the text to display*/
data class Schedule(
    val type: ScheduleType,
    val linea: String,
    private val time: String?,
    val date: Calendar?,
    val passed: Boolean?,
    val day: Day?
) : Serializable {

    /**
     * Builds a type-only entry with line "X" and every other field null.
     */
    constructor(type: ScheduleType) : this(type, "X", null, null, null, null)

    fun getText(context: Context): String? {
        return when (type){
            // Returns null when no time was given.
            ScheduleType.SCHEDULE -> time
            ScheduleType.SERVICE_ENDED -> context.getString(R.string.fin_servicio)
            ScheduleType.NO_SERVICE -> context.getString(R.string.no_service)
            ScheduleType.NO_DATA -> context.getString(R.string.no_hay_estimaciones)
        }
    }
}
