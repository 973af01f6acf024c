// Stand-in for Google Play services' com.google.android.gms.tasks.Task (play-services-tasks):
// an already finished task holding a result or an exception; listeners run at once.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {
    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isComplete() {
        return true;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public T getResult() {
        if (exception != null) throw new RuntimeException(exception);
        return result;
    }

    public <X extends Throwable> T getResult(Class<X> type) throws X {
        if (type.isInstance(exception)) throw type.cast(exception);
        return getResult();
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    /**
     * The activity is ignored: the library would drop this listener once the activity stops, but
     * here it runs at once.
     */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        return addOnCompleteListener(listener);
    }
}
