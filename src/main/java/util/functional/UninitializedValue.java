package util.functional;

/**
 * Marks a lazy value that is not computed yet, so that null stays a valid computed value.
 */
final class UninitializedValue {
    static final UninitializedValue INSTANCE = new UninitializedValue();

    private UninitializedValue() {
    }
}
