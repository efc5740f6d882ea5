package util.functional;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * A result is stored either as the successful value itself or as a [Failure]
 * holding the thrown exception.
 */
public abstract class Result implements Serializable {
    /**
     * Results are passed around as plain Objects: a success is the value itself, and a failure is
     * a Failure instance.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Returns the given value unchanged as a result.
     */
    public static Object constructorImpl(Object value) {
        // No wrapping takes place, so a successful result is the same reference as its value.
        return value;
    }

    /**
     * Returns `true` if this instance represents successful outcome.
     * In this case [isFailure] returns `false`.
     */
    public static final boolean isSuccess(Object value) {
        // Any value that is not a Failure counts as success, including null.
        return !(value instanceof Failure);
    }

    /**
     * Returns `true` if this instance represents failed outcome.
     * In this case [isSuccess] returns `false`.
     */
    public static final boolean isFailure(Object value) {
        return value instanceof Result.Failure;
    }

    /**
     * Returns the encapsulated exception if this instance represents [failure][isFailure] or `null`
     * if it is [success][isSuccess].
     */
    public static final Throwable exceptionOrNull(Object value) {
        // Success values, null among them, always give null here.
        return value instanceof Result.Failure ? ((Result.Failure)value).exception : null;
    }

    public static final class Companion {
        /**
         * The marker argument is ignored; it only forwards to the private constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    /**
     * Holds the exception of a failed outcome.
     */
    public static final class Failure implements Serializable {
        public final Throwable exception;

        public Failure(Throwable exception) {
            // The exception is required, so exceptionOrNull on a Failure never returns null.
            Intrinsics.checkNotNullParameter(exception, "exception");
            this.exception = exception;
        }

        public boolean equals(Object o) {
            // Two failures are equal when their exceptions are equal under Intrinsics.areEqual.
            return o instanceof Failure && Intrinsics.areEqual(this.exception, ((Failure)o).exception);
        }

        public int hashCode() {
            // The exception is never null, so no null check is needed.
            return this.exception.hashCode();
        }

        public String toString() {
            return "Failure(" + this.exception + ')';
        }
    }
}
