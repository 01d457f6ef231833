/*
 * Mutable data holder for stop id, stop name, user name and order; every field has a default.
 */
package com.telravan.soriabus.model

data class Favorite(
    var stopId: String? = null,
    var stopName: String? = null,
    var userName: String? = null,
    var userOrder: Int = 0
) {

    companion object {
        const val FLAG_ADD_MORE_ITEM = "FLAG_ADD_MORE_ITEM"
    }
}
