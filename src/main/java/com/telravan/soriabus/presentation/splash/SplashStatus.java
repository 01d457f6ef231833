/*
 * Start-up check outcomes that the splash view model posts to its activity.
 */
package com.telravan.soriabus.presentation.splash;

public enum SplashStatus {
    READY,
    MUST_UPDATE_FINISHED_SUCCESS,
    MUST_UPDATE_FINISHED_FAILED
}
