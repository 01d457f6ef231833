/*
 * Response holding Linea records; findLineaById scans them in order and returns the first whose id
 * matches case-sensitively, or null when nothing matches or the list is null.
 */
package com.telravan.soriabus.model.api;

import com.telravan.soriabus.model.base.Linea;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.util.List;

public final class Lineas extends ApiBase<Linea> {

	public final Linea findLineaById(String idLinea) {
		List<Linea> lineas = getLineas();
		for (Linea linea : lineas == null ? CollectionsKt.<Linea>emptyList() : lineas) {
			if (StringsKt.equals(linea.getId(), idLinea, false)) return linea;
		}

		return null;
	}

	public final List<Linea> getLineas() {
		return getData();
	}
}
