/*
 * Mutable line description with id, name, colours and type, all null by default.
 */
package com.telravan.soriabus.model.base

data class Linea (
    var id: String? = null,
    var name : String? = null,
    var color: String? = null,
    var fontcolor: String? = null,
    var tipo: String? = null


    )
