package util.functional;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Represents a generic pair of two values.
 *
 * There is no meaning attached to values in this class, it can be used for any purpose.
 * Pair exhibits value semantics, i.e. two pairs are equal if both components are equal.
 */
public final class Pair<A, B> implements Serializable {
    private final A first;
    private final B second;

    /**
     * Either component may be null; equals and hashCode treat null like any other value.
     */
    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public final A component1() {
        return this.first;
    }

    public final B component2() {
        return this.second;
    }

    public final A getFirst() {
        return this.first;
    }

    public final B getSecond() {
        return this.second;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Pair)) return false;

        Pair<?, ?> otherPair = (Pair<?, ?>)other;
        // Components are compared through Intrinsics.areEqual, so two pairs with null in the same slot are
        // equal.
        if (!Intrinsics.areEqual(this.first, otherPair.first)) return false;
        if (!Intrinsics.areEqual(this.second, otherPair.second)) return false;
        return true;
    }

    public int hashCode() {
        Object firstValue = this.first;
        // Null components hash as 0. For example, hashes 1 and 2 give 1 * 31 + 2 = 33, while the
        // swapped pair gives 2 * 31 + 1 = 63.
        int result = (firstValue != null ? firstValue.hashCode() : 0) * 31;
        Object secondValue = this.second;
        return result + (secondValue != null ? secondValue.hashCode() : 0);
    }

    public String toString() {
        return "(" + this.first + ", " + this.second + ')';
    }
}
