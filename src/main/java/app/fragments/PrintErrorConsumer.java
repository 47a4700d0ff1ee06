/*
 * Shared RxJava error consumer that prints each received throwable's stack trace and otherwise
 * ignores it.
 */
package app.fragments;

import io.reactivex.functions.Consumer;

final class PrintErrorConsumer implements Consumer<Throwable> {
    @Override
    public final void accept(Throwable throwable) {
        throwable.printStackTrace();
    }

    public static final PrintErrorConsumer instance = new PrintErrorConsumer();
}
