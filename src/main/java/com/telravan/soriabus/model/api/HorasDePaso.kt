/*
 * Gson-mapped timetable response: a success string wraps one line-and-stop record whose journeys
 * each carry pass times grouped by day type.
 */
package com.telravan.soriabus.model.api

import com.google.gson.annotations.SerializedName

data class HorasDePaso(
    @SerializedName("success")
    val success: String,
    @SerializedName("data")
    val horasDePaso: HorasDePasoData
) {
    data class HorasDePasoData(
        @SerializedName("linea")
        val linea:String,
        @SerializedName("parada")
        val parada: String,
        @SerializedName("tipo_dia")
        val tipo_dia: List<Any>,
        @SerializedName("trayectos")
        val trayectos: List<TrayectoHorasPaso>
    )

   data class TrayectoHorasPaso(
        @SerializedName("nombre")
        val nombre: String,
        @SerializedName("horaspaso")
        val horaspaso: Dia
    )

    /**
     * Day types arrive as JSON keys "1", "2" and "3"; each list is nullable, so an absent key
     * leaves null rather than an empty list.
     */
    data class Dia(
        @SerializedName("1")
        val weekdays: List<String>?, // De lunes a viernes
        @SerializedName("2")
        val saturdays: List<String>?,
        @SerializedName("3")
        val sundays: List<String>?
    )

}
