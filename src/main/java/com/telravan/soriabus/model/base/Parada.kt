/*
 * Gson-deserialized, Serializable stop whose string coordinates are parsed into a map LatLng on
 * each read.
 */
package com.telravan.soriabus.model.base

import com.google.gson.annotations.SerializedName

import com.google.android.gms.maps.model.LatLng

import java.io.Serializable

data class Parada (
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("longitude")
    val longitude: String,
    @SerializedName("latitude")
    val latitude: String,
    @SerializedName("corres")
    val corres: List<String>?

) : Serializable {

    /**
     * Non-numeric coordinate strings throw NumberFormatException here.
     */
    val latLng: LatLng get() = LatLng(latitude.toDouble(),longitude.toDouble())

    companion object{
        val soriaId = "0"
        val soriaZoom = 14.0f
        val soriaName = "SORIA"
        // Constructor order puts "-2.473120" in longitude and "41.765169" in latitude.
        fun getSoria(): Parada = Parada(soriaId, soriaName, "-2.473120", "41.765169", null,)
    }

}
