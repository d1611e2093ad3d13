// Stand-in for Google Play services' TaskCompletionSource: the producer's side of a Task.
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {
    private final Task<TResult> task = new Task<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        // Repeats are ignored here; the library throws.
        task.finish(result, null);
    }

    public void setException(Exception e) {
        task.finish(null, e);
    }
}
