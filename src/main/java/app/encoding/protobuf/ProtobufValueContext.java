/*
 * Lets a ValueEncoder write exactly one value for the field the encoder placed in currentField.
 * The value goes back through the parent with the same skipDefault, and a second add throws until
 * the parent resets written.
 */
package app.encoding.protobuf;

import encoders.EncodingException;
import encoders.FieldDescriptor;
import encoders.ValueEncoderContext;

import java.io.IOException;

public final class ProtobufValueContext implements ValueEncoderContext {
    public FieldDescriptor currentField;
    public final ProtobufEncoder parent;
    public boolean written = false;
    public boolean skipDefault = false;

    public ProtobufValueContext(ProtobufEncoder protobufEncoder) {
        this.parent = protobufEncoder;
    }

    @Override
    public final ValueEncoderContext add(String value)
            throws IOException {
        // Checked before writing, so a rejected second value leaves the stream unchanged.
        if (this.written) {
            throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
        }
        this.written = true;
        // Goes through the CharSequence path, so an empty string is dropped when skipDefault is
        // true.
        this.parent.encodeValue(this.currentField, value, this.skipDefault);
        return this;
    }

    @Override
    public final ValueEncoderContext add(boolean value)
            throws IOException {
        if (this.written) {
            throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
        }
        this.written = true;
        // Same path as a Boolean field, so false is dropped when skipDefault is true.
        this.parent.encodeVarintField(this.currentField, value ? 1 : 0, this.skipDefault);
        return this;
    }
}
