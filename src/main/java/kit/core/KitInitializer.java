package kit.core;

import java.util.concurrent.ExecutorService;

/**
 * Hands the kits the executor their background work runs on.
 */
public class KitInitializer {
    private final ExecutorService executor;

    public KitInitializer(ExecutorService executor) {
        this.executor = executor;
    }

    public ExecutorService getExecutor() {
        return this.executor;
    }
}
