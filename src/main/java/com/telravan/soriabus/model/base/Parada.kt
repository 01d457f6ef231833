package com.telravan.soriabus.model.base

import com.google.gson.annotations.SerializedName as c_2

import com.google.android.gms.maps.model.LatLng

import java.io.Serializable

data class Parada (
    @c_2("id")
    val id: String,
    @c_2("name")
    val name: String,
    @c_2("longitude")
    val longitude: String,
    @c_2("latitude")
    val latitude: String,
    @c_2("corres")
    val corres: List<String>?

) : Serializable {

    /**
     * Computed on each read, so it is never stored. It throws NumberFormatException if either
     * coordinate string is not numeric.
     */
    val latLng: LatLng get() = LatLng(latitude.toDouble(),longitude.toDouble())

    companion object{
        val soriaId = "0"
        val soriaZoom = 14.0f
        val soriaName = "SORIA"
        // The argument order is longitude then latitude, so latLng gives LatLng(41.765169,
        // -2.473120).
        fun getSoria(): Parada = Parada(soriaId, soriaName, "-2.473120", "41.765169", null,)
    }

}
