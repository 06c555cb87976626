/*
 * Takes fields as Object or long.
 */
package encoders;

import java.io.IOException;

/**
 * Stand-in for the encoders API (not served): takes an object's fields one by one.
 */
public interface ObjectEncoderContext {
    ObjectEncoderContext add(FieldDescriptor field, Object value) throws IOException;

    ObjectEncoderContext add(FieldDescriptor field, long value) throws IOException;
}
