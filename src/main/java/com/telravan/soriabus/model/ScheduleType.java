/*
 * Lists four schedule states: SCHEDULE, SERVICE_ENDED, NO_DATA and NO_SERVICE.
 */
package com.telravan.soriabus.model;

public enum ScheduleType {
	SCHEDULE,
	SERVICE_ENDED,
	NO_DATA,
	NO_SERVICE;
}
