package com.telravan.soriabus.model

import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

import java.io.Serializable

/**For each line data*/
data class LineMapData(
    val name: String,
    val color: Int,
    @Transient val polylinesOptions: List<PolylineOptions>,
    @Transient val markersOptions: List<MarkerOptions>
) : Serializable {

    /**Current displayed markers*/
    @Transient lateinit var mapMarkers: List<Marker>

    /**Current displayed polylines*/
    @Transient lateinit var mapPolylines: List<Polyline>

    /**If the line markers and paths are shown or not*/
    var show = true

}
