/*
 * Abstract base for a unit of work that runs in the background through a TaskExecutor bound to the
 * kit. initialize must be called before execute: it sets the initializer whose executor execute
 * uses, and wraps the context in a KitEnvironment scoped to this kit's identifier and data path.
 * An optional KitAnnotation lists the classes this kit depends on. compareTo uses that list so a
 * sort places dependencies before the kits that need them.
 */
package kit.core;

import android.content.Context;

import kit.core.services.dependency.Dependency;
import kit.core.services.dependency.KitAnnotation;
import kit.core.services.settings.Settings;

import java.io.File;
import java.util.Collection;

public abstract class Kit<Result> implements Comparable<Kit> {
    Context context;
    KitInitializer initializer;
    InitCallback<Result> callback;
    Settings settings;
    /**
     * Built during field initialization with a reference to this kit, before any subclass
     * constructor body runs.
     */
    TaskExecutor<Result> taskExecutor = new TaskExecutor<>(this);
    /**
     * Read once per instance; null when the concrete class has no KitAnnotation.
     */
    final KitAnnotation kitInfo = this.getClass().getAnnotation(KitAnnotation.class);

    public abstract String getVersion();

    public abstract String getIdentifier();

    protected abstract Result doInBackground();

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled(Result result) {
    }

    protected boolean isEnabled() {
        return true;
    }

    protected Collection<Dependency> getDependencies() {
        return this.taskExecutor.getDependencies();
    }

    protected Settings getSettings() {
        return this.settings;
    }

    public KitInitializer getInitializer() {
        return this.initializer;
    }

    public Context getContext() {
        return this.context;
    }

    public String getDataPath() {
        // For identifier "x" on a system where the separator is '/', this gives ".Fabric/x".
        return ".Fabric" + File.separator + this.getIdentifier();
    }

    void initialize(Context context, KitInitializer initializer, InitCallback<Result> callback, Settings settings) {
        this.initializer = initializer;
        // Calls the overridable getIdentifier and getDataPath, so both must already return correct
        // values at this point.
        this.context = new KitEnvironment(context, this.getIdentifier(), this.getDataPath());
        this.callback = callback;
        this.settings = settings;
    }

    boolean hasKitInfo() {
        return this.kitInfo != null;
    }

    /**
     * isAssignableFrom means a kit also counts as a dependency when it is a subclass of a listed
     * class.
     */
    boolean dependsOn(Kit kit) {
        if (this.hasKitInfo()) {
            Class[] dependencies = this.kitInfo.value();
            int count = dependencies.length;

            for(int index = 0; index < count; ++index) {
                Class dependency = dependencies[index];
                if (dependency.isAssignableFrom(kit.getClass())) {
                    return true;
                }
            }
        }

        return false;
    }

    final void execute() {
        // Passes one null Void as the task's parameter array, and would throw if initialize has
        // not set the initializer.
        this.taskExecutor.run(this.initializer.getExecutor(), new Void[]{null});
    }

    /**
     * If A lists B, A.compareTo(B) is 1, so A sorts after B. With no relation either way, an
     * annotated kit sorts after an unannotated one, and otherwise the two are equal.
     */
    public int compareTo(Kit another) {
        if (this.dependsOn(another)) {
            return 1;
        } else if (another.dependsOn(this)) {
            return -1;
        } else if (this.hasKitInfo() && !another.hasKitInfo()) {
            return 1;
        } else {
            return !this.hasKitInfo() && another.hasKitInfo() ? -1 : 0;
        }
    }
}
