/*
 * Shared RxJava consumer that discards every emitted value, for streams run only for their side
 * effects.
 */
package app.fragments;

import io.reactivex.functions.Consumer;

final class IgnoreResultConsumer implements Consumer<Object> {
    @Override
    public final void accept(Object result) {
    }

    public static final IgnoreResultConsumer instance = new IgnoreResultConsumer();
}
