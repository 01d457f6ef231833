package com.telravan.soriabus.model.api

import com.google.gson.annotations.SerializedName as c_2

/**
 * The stop schedule response: the line, the stop and each route's passing times grouped by day
 * type.
 */
data class HorasDePaso(
    @c_2("success")
    val success: String,
    @c_2("data")
    val horasDePaso: HorasDePasoData
) {
    data class HorasDePasoData(
        @c_2("linea")
        val linea:String,
        @c_2("parada")
        val parada: String,
        @c_2("tipo_dia")
        val tipo_dia: List<Any>,
        @c_2("trayectos")
        val trayectos: List<TrayectoHorasPaso>
    )

   data class TrayectoHorasPaso(
        @c_2("nombre")
        val nombre: String,
        @c_2("horaspaso")
        val horaspaso: Dia
    )

    /**
     * Keys "1", "2" and "3" are day-type codes; any list can be null when that day has no entry,
     * so callers must check it.
     */
    data class Dia(
        @c_2("1")
        val weekdays: List<String>?, // De lunes a viernes
        @c_2("2")
        val saturdays: List<String>?,
        @c_2("3")
        val sundays: List<String>?
    )

}
