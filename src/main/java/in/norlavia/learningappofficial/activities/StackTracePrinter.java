/*
 * Error handler that only prints the stack trace. SplashScreen uses it for the license fetch,
 * whose success path alone touches the stored licenses.
 */
package in.norlavia.learningappofficial.activities;

import io.reactivex.functions.Consumer;

final class StackTracePrinter implements Consumer<Throwable> {
    public static final StackTracePrinter INSTANCE = new StackTracePrinter();

    @Override
    public final void accept(Throwable error) {
        error.printStackTrace();
    }

    StackTracePrinter() {
    }
}
