package kit.core;

/**
 * Told how a kit's initialisation ended.
 */
public interface InitCallback<T> {
    void success(T result);

    void failure(Exception exception);
}
