/* Stand-in for Play services Task (obfuscated name kept as MainActivity calls it; the screens call
   addOnSuccessListener). A task here is complete when made; listeners run on the main looper. */
package c.h.a.c.m;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnSuccessListener;

public class i<T> {
  private final T result;
  private final Exception exception;

  private i(T result, Exception exception) {
    this.result = result;
    this.exception = exception;
  }

  public static <T> i<T> forResult(T result) {
    return new i<>(result, null);
  }

  public static <T> i<T> forException(Exception exception) {
    return new i<>(null, exception);
  }

  /** isSuccessful */
  public boolean t() {
    return exception == null;
  }

  /** getException */
  public Exception o() {
    return exception;
  }

  /** getResult */
  public T p() {
    return result;
  }

  public i<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
    if (exception == null) {
      post(() -> listener.onSuccess(result));
    }
    return this;
  }

  /** addOnSuccessListener(Activity, listener) */
  public i<T> h(Activity activity, OnSuccessListener<? super T> listener) {
    return addOnSuccessListener(listener);
  }

  /** addOnFailureListener(Activity, listener) */
  public i<T> e(Activity activity, e_2 listener) {
    if (exception != null) {
      post(() -> listener.onFailure(exception));
    }
    return this;
  }

  /** addOnCompleteListener */
  public i<T> c(d_2<T> listener) {
    post(() -> listener.onComplete(this));
    return this;
  }

  /** addOnCanceledListener: tasks here are never canceled, so it is never called. */
  public i<T> a(c_2 listener) {
    return this;
  }

  private static void post(Runnable runnable) {
    new Handler(Looper.getMainLooper()).post(runnable);
  }
}
