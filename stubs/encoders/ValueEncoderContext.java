/*
 * Takes a string or boolean value.
 */
package encoders;

import java.io.IOException;

/**
 * Stand-in for the encoders API (not served): takes the one value an object is written as.
 */
public interface ValueEncoderContext {
    ValueEncoderContext add(String value) throws IOException;

    ValueEncoderContext add(boolean value) throws IOException;
}
