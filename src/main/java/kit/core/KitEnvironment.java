package kit.core;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The context a kit runs in: the application's, tagged with the kit's identifier and data path.
 */
class KitEnvironment extends ContextWrapper {
    private final String identifier;
    private final String dataPath;

    KitEnvironment(Context base, String identifier, String dataPath) {
        super(base);
        this.identifier = identifier;
        this.dataPath = dataPath;
    }
}
