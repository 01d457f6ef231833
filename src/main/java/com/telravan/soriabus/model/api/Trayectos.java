/*
 * Response type whose getTrayectos returns the inherited list of Trayecto records as stored.
 */
package com.telravan.soriabus.model.api;

import com.telravan.soriabus.model.base.Trayecto;

import java.util.List;

public final class Trayectos extends ApiBase<Trayecto> {

	public final List<Trayecto> getTrayectos() {
		return getData();
	}
}
