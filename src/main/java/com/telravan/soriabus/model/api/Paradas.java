/*
 * Response type whose getParadas returns the inherited list of Parada records as stored.
 */
package com.telravan.soriabus.model.api;

import com.telravan.soriabus.model.base.Parada;

import java.util.List;

public final class Paradas extends ApiBase<Parada> {

	public final List<Parada> getParadas() {
		return getData();
	}
}
