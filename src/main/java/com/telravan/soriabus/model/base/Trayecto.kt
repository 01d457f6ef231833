/*
 * Holds a route path with its stops and a list of coordinate pairs that Gson fills from string
 * "Latitude" and "Longitude" fields. polylineList turns each Coords into a LatLng for map drawing,
 * and Coords.latLng parses both strings to Double on every read.
 */
package com.telravan.soriabus.model.base

import com.google.gson.annotations.SerializedName

import com.google.android.gms.maps.model.LatLng

data class Trayecto(var id: String? = null, var name: String? = null, var numparadas: Int? = null, var id_linea: String? = null,
                    var inicio: String? = null, var fin: String? = null, var coords: List<Coords>, var paradas: MutableList<Parada>) {

    /**
     * Rebuilt on each access, with one entry per coordinate, nulls included, so indices match
     * coords.
     */
    val polylineList: List<LatLng?>
        get() {

            val latLngs = mutableListOf<LatLng?>()
            for (coordinates in coords) {
                latLngs.add(coordinates.latLng)
            }
            return latLngs
        }

    class Coords {

        @SerializedName("Latitude")
        private var latitude: String? = null
        @SerializedName("Longitude")
        private var longitude: String? = null

        /**
         * Null if either string is missing; a present but non-numeric string makes parseDouble
         * throw NumberFormatException.
         */
        val latLng: LatLng?
            get() {
                val latitude: Double? = if (this.latitude != null) java.lang.Double.parseDouble(
                    this.latitude!!) else null
                val longitude: Double? = if (this.longitude != null) java.lang.Double.parseDouble(
                    this.longitude!!) else null
                return if (latitude != null && longitude != null) LatLng(latitude,
                    longitude) else null
            }
    }
}
