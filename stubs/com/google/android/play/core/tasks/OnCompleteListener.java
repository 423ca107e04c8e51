/** Stand-in for Play core tasks (store service, not available here): told when a task completes. */
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
