/*
 * Wraps Firebase anonymous sign-in as a Maybe. Sign-in starts only when the Maybe is subscribed,
 * and each subscription starts a new one.
 */
package app.rx;

import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeOnSubscribe;

public class AuthObservables {

  public static Maybe<AuthResult> signInAnonymously(FirebaseAuth auth) {
    return Maybe.create(new MaybeOnSubscribe<AuthResult>() {
      @Override
      public void subscribe(MaybeEmitter<AuthResult> emitter) {
        TaskObserver.subscribe(emitter, auth.signInAnonymously());
      }
    });
  }
}
