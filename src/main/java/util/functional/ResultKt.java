/*
 * Builds failure results and unwraps them by rethrowing. A Result.Failure is an ordinary object
 * wrapping a Throwable. throwOnFailure rethrows that Throwable unchanged and does nothing for any
 * other value.
 */
package util.functional;

import kotlin.jvm.internal.Intrinsics;

public abstract class ResultKt {
    public static final Object createFailure(Throwable exception) {
        Intrinsics.checkNotNullParameter(exception, "exception");
        return new Result.Failure(exception);
    }

    /**
     * Throws exception on failure.
     */
    public static final void throwOnFailure(Object value) {
        // Only Failure instances throw; null and every other value count as success.
        if (value instanceof Result.Failure) {
            throw ResultKt.<RuntimeException>sneakyThrow(((Result.Failure)value).exception);
        }

    }

    /**
     * Rethrows any throwable, checked or not, without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure turns this cast into no check, so checked exceptions are thrown without
        // being declared.
        throw (T) thrown;
    }
}
