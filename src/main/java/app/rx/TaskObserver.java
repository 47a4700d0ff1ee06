/*
 * Bridges a Play services Task to an RxJava MaybeEmitter. One observer is registered on the task
 * as its success, failure and completion listener, and each callback forwards to the emitter. A
 * null success result becomes a NullEmissionException, because RxJava does not allow null values.
 */
package app.rx;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import app.rx.error.NullEmissionException;

public class TaskObserver<T> implements OnSuccessListener<T>, OnFailureListener, OnCompleteListener<T> {

  private final io.reactivex.MaybeEmitter<? super T> downstream;

  private TaskObserver(io.reactivex.MaybeEmitter<? super T> downstream) {
    this.downstream = downstream;
  }

  public static <T> void subscribe(io.reactivex.MaybeEmitter<? super T> downstream, Task<T> task) {
    TaskObserver<T> observer = new TaskObserver<>(downstream);
    task.addOnSuccessListener(observer);
    task.addOnFailureListener(observer);
    try {
      // Any throwable from adding the completion listener is swallowed, so the success and failure
      // listeners stay registered.
      task.addOnCompleteListener(observer);
    } catch (Throwable e) { /* ignored */ }
  }

  @Override
  public void onSuccess(T t) {
    if (t != null) {
      downstream.onSuccess(t);
    } else {
      downstream.onError(new NullEmissionException("Observables can't emit null values"));
    }
  }

  @Override
  public void onFailure(Exception e) {
    if (!downstream.isDisposed()) {
      downstream.onError(e);
    }
  }

  @Override
  public void onComplete(Task<T> task) {
    downstream.onComplete();
  }
}
