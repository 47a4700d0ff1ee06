/*
 * Runs a one-time read of a Firestore collection each time the returned Maybe is subscribed. A
 * non-empty snapshot goes downstream as the value, and a read failure goes downstream as an error.
 */
package app.rx;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.QuerySnapshot;

import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeOnSubscribe;

public class FirestoreObservables {
  public static Maybe<QuerySnapshot> fetchCollection(CollectionReference collection) {
    return Maybe.create(new MaybeOnSubscribe<QuerySnapshot>() {
      @Override
      public void subscribe(MaybeEmitter<QuerySnapshot> emitter) {

        collection.get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                  @Override
                  public void onSuccess(QuerySnapshot nodes) {
                    // an empty result completes without a value
                    if (nodes.isEmpty()) {
                      emitter.onComplete();
                    } else {
                      emitter.onSuccess(nodes);
                    }
                  }
                })
                .addOnFailureListener(new OnFailureListener() {
                  @Override
                  public void onFailure(Exception e) {
                    // Checking isDisposed stops a late failure from reaching RxJava's global error
                    // handler after the subscriber has left.
                    if (!emitter.isDisposed()) {
                      emitter.onError(e);
                    }
                  }
                });
      }
    });
  }
}
