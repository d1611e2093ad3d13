// Part of the Play services stand-in (no counterpart in the library): finishes a Task later, on the
// main looper, as the real services answer asynchronously; a thrown exception fails the task.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Callable;

public final class PostedTask {
    private PostedTask() {
    }

    public static <T> Task<T> of(final Callable<T> work) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            T result;
            try {
                result = work.call();
            } catch (Exception e) {
                source.setException(e);
                return;
            }
            source.setResult(result);
        });
        return source.getTask();
    }
}
