/*
 * Same mutable line-and-state pair, both fields null unless assigned.
 */
package com.telravan.soriabus.model.base

data class Horario(
    var linea: String? = null,
    var estado: Int? = null

)
