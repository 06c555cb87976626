/*
 * Unchecked, and carries only a message.
 */
package encoders;

/**
 * Stand-in for the encoders API (not served): an object that cannot be encoded.
 */
public final class EncodingException extends RuntimeException {
    public EncodingException(String message) {
        super(message);
    }
}
