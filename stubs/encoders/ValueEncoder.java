package encoders;

/**
 * Stand-in for the encoders API (not served): writes an object as a single value through a
 * ValueEncoderContext.
 */
public interface ValueEncoder<T> extends Encoder<T, ValueEncoderContext> {
}
