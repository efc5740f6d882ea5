package util.functional;

import kotlin.jvm.internal.Intrinsics;

/**
 * Creates a new instance of the [Lazy] that uses the specified initialization function [initializer].
 *
 * If the initialization of a value throws an exception, it will attempt to reinitialize the value at
 * the next access.
 *
 * Note that the returned instance uses itself to synchronize on. Do not synchronize from external code
 * on the returned instance as it may cause accidental deadlock.
 */
abstract class LazyKt {
    public static kotlin.Lazy lazy(final kotlin.jvm.functions.Function0 initializer) {
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        // Passing a null lock makes the instance synchronize on itself, which is why outside code
        // must not lock on it.
        return new SynchronizedLazyImpl(initializer, null);
    }
}
