/*
 * Maps the download result flag to a finished-update status: true to success, false to failure,
 * never to READY.
 */
package com.telravan.soriabus.presentation.splash;

public final class SplashStatusKt {
    public static final SplashStatus toSplashStatus(boolean success){
        return resolveSplashStatus(success);
    }

    private static final SplashStatus resolveSplashStatus(boolean updateSuccess) {
        return updateSuccess ? SplashStatus.MUST_UPDATE_FINISHED_SUCCESS: SplashStatus.MUST_UPDATE_FINISHED_FAILED;
    }
}
