/* Stand-in for Play services Task. A task here is complete when made; listeners run on the main
   looper. */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {
  private final T result;
  private final Exception exception;

  private Task(T result, Exception exception) {
    this.result = result;
    this.exception = exception;
  }

  public static <T> Task<T> forResult(T result) {
    return new Task<>(result, null);
  }

  public static <T> Task<T> forException(Exception exception) {
    return new Task<>(null, exception);
  }

  public boolean isSuccessful() {
    return exception == null;
  }

  public Exception getException() {
    return exception;
  }

  /**
   * A failed task gives null here, while Play services throws RuntimeExecutionException.
   */
  public T getResult() {
    return result;
  }

  public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
    if (exception == null) {
      post(() -> listener.onSuccess(result));
    }
    return this;
  }

  /**
   * The activity is ignored, while Play services removes such listeners when the activity stops.
   */
  public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
    return addOnSuccessListener(listener);
  }

  public Task<T> addOnFailureListener(Activity activity, OnFailureListener listener) {
    if (exception != null) {
      post(() -> listener.onFailure(exception));
    }
    return this;
  }

  public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
    post(() -> listener.onComplete(this));
    return this;
  }

  /** Tasks here are never canceled, so the listener is never called. */
  public Task<T> addOnCanceledListener(OnCanceledListener listener) {
    return this;
  }

  private static void post(Runnable runnable) {
    new Handler(Looper.getMainLooper()).post(runnable);
  }
}
