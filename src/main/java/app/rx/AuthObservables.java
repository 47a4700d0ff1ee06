package app.rx;

import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import h.d.f_2;
import h.d.g_2;
import h.d.i_2;

public class AuthObservables {

  /**
   * Each run of this callback starts a new anonymous sign-in task.
   */
  public static f_2<AuthResult> signInAnonymously(FirebaseAuth auth) {
    return f_2.a(new i_2<AuthResult>() {
      @Override
      public void a(g_2<AuthResult> e) {
        TaskObserver.subscribe(e, auth.signInAnonymously());
      }
    });
  }
}
