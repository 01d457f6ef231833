/*
 * Mutable pair of line and integer state, both null by default.
 */
package com.telravan.soriabus.model.base

data class HoraDePaso(
    var linea: String? = null,
    var estado: Int? = null



)
