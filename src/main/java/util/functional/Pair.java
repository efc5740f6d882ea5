package util.functional;

import java.io.Serializable;

import o3.i_2;

/**
 * Represents a generic pair of two values.
 *
 * There is no meaning attached to values in this class, it can be used for any purpose.
 * Pair exhibits value semantics, i.e. two pairs are equal if both components are equal.
 */
public final class Pair implements Serializable {
    private final Object first;
    private final Object second;

    /**
     * Either component may be null; equals and hashCode treat null like any other value.
     */
    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public final Object component1() {
        return this.first;
    }

    public final Object component2() {
        return this.second;
    }

    public final Object getFirst() {
        return this.first;
    }

    public final Object getSecond() {
        return this.second;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Pair)) return false;

        Pair otherPair = (Pair)other;
        // Components are compared through i_2.a, so two pairs with null in the same slot are
        // equal.
        if (!i_2.a(this.first, otherPair.first)) return false;
        if (!i_2.a(this.second, otherPair.second)) return false;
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
