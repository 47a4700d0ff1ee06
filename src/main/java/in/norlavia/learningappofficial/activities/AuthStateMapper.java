/*
 * Turns the update flag from the update check into an UpdateResult and, when FirebaseAuth has no
 * current user, signs in anonymously and passes the resulting user to setUser before returning.
 * The sign-in is awaited with blockingFirst, so apply holds its calling thread until sign-in emits
 * or fails. SplashScreen runs it on Schedulers.io(), and a failed sign-in reaches that stream's
 * error handler.
 */
package in.norlavia.learningappofficial.activities;

import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import app.rx.AuthObservables;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.functions.Function;

final class AuthStateMapper implements Function<Boolean, SplashScreen.Companion.UpdateResult> {
    public static final AuthStateMapper INSTANCE = new AuthStateMapper();

    public final SplashScreen.Companion.UpdateResult apply(Boolean updateAvailable) {
        SplashScreen.Companion.UpdateResult result = new SplashScreen.Companion.UpdateResult();
        result.setUpdateAvailable(updateAvailable);
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if (auth.getCurrentUser() == null) {
            // No signed-in user yet: sign in anonymously and wait for the result.
            AuthResult authResult = AuthObservables.signInAnonymously(auth).toObservable().observeOn(Schedulers.io()).blockingFirst();
            result.setUser(authResult.getUser());
        }
        return result;
    }

    AuthStateMapper() {
    }
}
