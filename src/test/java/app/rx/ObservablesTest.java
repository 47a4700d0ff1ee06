/*
 * Tests the bridges from Play services Task to RxJava Maybe: TaskObserver.subscribe connects a
 * Maybe emitter to a Task, and AuthObservables and FirestoreObservables wrap Firebase calls. run
 * subscribes with a TestObserver and idles the app until the Maybe terminates, so any completion
 * posted to the main looper is delivered. tearDown resets TestCatalog after every test.
 */
package app.rx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import app.rx.error.NullEmissionException;
import in.norlavia.learningappofficial.AppRun;
import in.norlavia.learningappofficial.TestCatalog;
import in.norlavia.learningappofficial.models.SyllabusModel;

import io.reactivex.Maybe;
import io.reactivex.observers.TestObserver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** The app's Task → Maybe bridges: success, failure, null result and empty completion. */
@RunWith(RobolectricTestRunner.class)
public class ObservablesTest {

    @After
    public void tearDown() {
        TestCatalog.reset();
    }

    /**
     * The test blocks on AppRun.idleUntil until the observer terminates.
     */
    private static <T> TestObserver<T> run(Maybe<T> maybe) {
        TestObserver<T> observer = maybe.test();
        AppRun.idleUntil(observer::isTerminated);
        return observer;
    }

    private static <T> TestObserver<T> observe(Task<T> task) {
        return run(Maybe.create(emitter -> TaskObserver.subscribe(emitter, task)));
    }

    @Test
    public void taskObserverDeliversEachOutcome() {
        // A result becomes one value and completion, a failure becomes that same exception, a null
        // result becomes NullEmissionException and cancellation completes with no value.
        observe(Tasks.forResult("done")).assertResult("done");
        IOException failure = new IOException("offline");
        observe(Tasks.<String>forException(failure)).assertNoValues().assertError(failure);
        observe(Tasks.<String>forResult(null)).assertNoValues()
                .assertError(e -> e instanceof NullEmissionException
                        && "Observables can't emit null values".equals(e.getMessage()));
        observe(Tasks.<String>forCanceled()).assertResult();
    }

    @Test
    public void anonymousSignInGivesTheCurrentUser() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // The AuthResult's user has the same UID as the auth instance's current user after
        // sign-in.
        AuthResult result = run(AuthObservables.signInAnonymously(auth)).values().get(0);
        assertEquals(auth.getCurrentUser().getUid(), result.getUser().getUid());
    }

    @Test
    public void fetchCollectionGivesDocumentsOrCompletesEmptyOrFails() throws Exception {
        // The catalog holds one syllabus and no classes, so syllabusList yields its document and
        // classesList completes empty.
        new TestCatalog().syllabus("s1", "Science", 1).use();
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        QuerySnapshot syllabi = run(FirestoreObservables.fetchCollection(firestore.collection("syllabusList")))
                .values().get(0);
        assertEquals("Science", syllabi.toObjects(SyllabusModel.class).get(0).getTitle());
        run(FirestoreObservables.fetchCollection(firestore.collection("classesList"))).assertResult();

        // Pointing firestore.data at a missing file makes the next fetch fail with an IOException.
        System.setProperty("firestore.data", "/nonexistent/catalog.json");
        TestObserver<QuerySnapshot> failed = run(FirestoreObservables.fetchCollection(firestore.collection("syllabusList")));
        failed.assertNoValues();
        assertTrue(failed.errors().get(0) instanceof IOException);
    }
}
