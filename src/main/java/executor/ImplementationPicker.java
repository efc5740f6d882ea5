package executor;

import android.os.Build;

import java.util.Map;
import java.util.TreeMap;

/**
 * Picks an implementation of an interface by the running API level: the class registered for the
 * highest level reached that loads, else the default implementation.
 */
public abstract class ImplementationPicker<T> {
    private final Class<T> managedInterface;
    private final T defaultImplementation;
    private final TreeMap<Integer, String> implementations = new TreeMap<>();

    protected ImplementationPicker(Class<T> managedInterface, T defaultImplementation) {
        this.managedInterface = managedInterface;
        this.defaultImplementation = defaultImplementation;
    }

    /** Registers the class to use from API level minApi on. */
    protected final void register(int minApi, String className) {
        implementations.put(minApi, className);
    }

    public final T build() {
        for (Map.Entry<Integer, String> entry : implementations.descendingMap().entrySet()) {
            if (Build.VERSION.SDK_INT >= entry.getKey()) {
                try {
                    return Class.forName(entry.getValue()).asSubclass(managedInterface)
                            .getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException | ClassCastException e) {
                    // A class that is missing or of another type leaves the next choice.
                }
            }
        }
        return defaultImplementation;
    }
}
