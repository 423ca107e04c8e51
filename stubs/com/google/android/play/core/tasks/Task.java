/** Stand-in for Play core tasks (store service, not available here): a finished task holding a result or an exception. */
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public boolean isComplete() {
        return true;
    }

    public T getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
