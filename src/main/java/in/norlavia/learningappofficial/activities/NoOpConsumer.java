/*
 * Consumer that discards every value. SplashScreen subscribes with it because its update-check
 * chain already does all its work inside map.
 */
package in.norlavia.learningappofficial.activities;

import io.reactivex.functions.Consumer;

final class NoOpConsumer implements Consumer<Object> {
    public static final NoOpConsumer INSTANCE = new NoOpConsumer();

    @Override
    public final void accept(Object value) {
    }

    NoOpConsumer() {
    }
}
