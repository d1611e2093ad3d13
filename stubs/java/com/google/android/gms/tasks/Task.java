// Stand-in for Google Play services' Task (com.google.android.gms.tasks): a result that arrives
// once; listeners added after it finished are called at once, on the adding thread.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<Runnable> pending = new ArrayList<>();

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized TResult getResult() {
        if (exception != null) {
            throw new RuntimeException(exception);
        }
        // An unfinished task gives null here; the library throws IllegalStateException.
        return result;
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        return whenDone(() -> listener.onComplete(this));
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        return whenDone(() -> {
            if (isSuccessful()) {
                listener.onSuccess(result);
            }
        });
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        return whenDone(() -> {
            if (exception != null) {
                listener.onFailure(exception);
            }
        });
    }

    /** Nothing in the stand-in cancels a task, so this listener is never called. */
    public Task<TResult> addOnCanceledListener(final OnCanceledListener listener) {
        return this;
    }

    private Task<TResult> whenDone(Runnable call) {
        synchronized (this) {
            if (!complete) {
                pending.add(call);
                return this;
            }
        }
        // Runs at once on this thread; the library posts it to the main thread.
        call.run();
        return this;
    }

    /** Finishes the task; the first call wins. Returns false when it had finished already. */
    boolean finish(TResult value, Exception error) {
        List<Runnable> calls;
        synchronized (this) {
            if (complete) {
                return false;
            }
            complete = true;
            result = value;
            exception = error;
            calls = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable call : calls) {
            call.run();
        }
        return true;
    }
}
