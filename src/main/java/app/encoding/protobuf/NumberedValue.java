/*
 * Immutable holder of a single int number, set once in the constructor.
 */
package app.encoding.protobuf;

/**
 * A value written as its number.
 */
public final class NumberedValue {
    public final int number;

    public NumberedValue(int number) {
        this.number = number;
    }
}
