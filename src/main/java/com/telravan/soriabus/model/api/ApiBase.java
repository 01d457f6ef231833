/*
 * Generic holder for an API response: a list of items plus a success string, both fixed at
 * construction and null when built through the no-argument constructor.
 */
package com.telravan.soriabus.model.api;

import java.util.List;

public abstract class ApiBase<T> {
    private final List<T> data;
    private final String success;

    public ApiBase(List<? extends T> data, String success) {
        // The cast stores the caller's list itself rather than a copy.
        this.data = (List<T>) data;
        this.success = success;
    }

    protected final List<T> getData() {
        return this.data;
    }

    public final String getSuccess() {
        return this.success;
    }

    public ApiBase() {
        this(null, null);
    }
}
