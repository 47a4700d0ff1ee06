package kit.core.services.settings;

/**
 * Settings handed to a kit when it is initialised.
 */
public interface Settings {
}
