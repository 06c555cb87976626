package encoders;

/**
 * Stand-in for the encoders API (not served): writes an object's fields through an
 * ObjectEncoderContext.
 */
public interface ObjectEncoder<T> extends Encoder<T, ObjectEncoderContext> {
}
