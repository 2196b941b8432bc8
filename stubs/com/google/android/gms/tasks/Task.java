// Stand-in for Google Play services Tasks (com.google.android.gms:play-services-tasks), used by the
// Play review stand-in: the result of an asynchronous call.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
  public abstract boolean isComplete();

  public abstract boolean isSuccessful();

  /** Throws when the task failed; read getException then. */
  public abstract TResult getResult();

  public abstract Exception getException();

  public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
