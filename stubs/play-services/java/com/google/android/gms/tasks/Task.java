// Stand-in for Google Play services' Task: a task already done with its result, handed to success
// listeners at once.
package com.google.android.gms.tasks;

public final class Task<TResult> {
    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        // Runs now, not posted to the main thread.
        listener.onSuccess(result);
        return this;
    }
}
