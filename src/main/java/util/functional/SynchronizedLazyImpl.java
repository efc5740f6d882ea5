/*
 * Computes a value at most once from an initializer and caches it, using a sentinel object to mark
 * the uninitialised state. Reads after initialisation take an unlocked volatile path. The first
 * computation runs inside a lock, either a caller-given object or this instance.
 */
package util.functional;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

final class SynchronizedLazyImpl implements kotlin.Lazy, Serializable {
    private kotlin.jvm.functions.Function0 initializer;
    /**
     * Holds UninitializedValue.INSTANCE until the initializer succeeds. Being volatile lets the
     * unlocked read see a fully published value.
     */
    private volatile Object value;
    private final Object lock;

    public SynchronizedLazyImpl(kotlin.jvm.functions.Function0 initializer, Object lock) {
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        this.initializer = initializer;
        this.value = UninitializedValue.INSTANCE;
        // A null lock makes the instance lock on itself.
        this.lock = lock != null ? lock : this;
    }


    public boolean isInitialized() {
        return this.value != UninitializedValue.INSTANCE;
    }

    public Object getValue() {
        Object current = this.value;
        if (current != UninitializedValue.INSTANCE) {
            return current;
        } else {
            synchronized (this.lock) {
                current = this.value;
                // The value is checked again under the lock, so two threads racing past the fast
                // path run the initializer only once.
                if (current == UninitializedValue.INSTANCE) {
                    kotlin.jvm.functions.Function0 init = this.initializer;
                    Intrinsics.checkNotNull(init);
                    // If invoke throws, value stays uninitialised and initializer is kept, so the
                    // next getValue call retries.
                    current = init.invoke();
                    this.value = current;
                    // Clears the initializer reference once the value is set, because it is never
                    // called again.
                    this.initializer = null;
                }

                return current;
            }
        }
    }

    public String toString() {
        // Checks isInitialized first, so calling toString never triggers initialisation.
        return this.isInitialized() ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
    }

}
