/*
 * Enumerates three day categories: WEEKDAY, SATURDAY and SUNDAY.
 */
package com.telravan.soriabus.model;

public enum Day {
    WEEKDAY,
    SATURDAY,
    SUNDAY;
}
