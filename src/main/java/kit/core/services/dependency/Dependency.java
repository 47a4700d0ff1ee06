package kit.core.services.dependency;

/**
 * Something a kit's start waits for.
 */
public interface Dependency {
}
