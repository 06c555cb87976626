/*
 * Lets the encoder context write map entries as small nested messages, with one field for the key
 * and one for the value.
 */
package app.encoding.protobuf;

import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

import java.io.IOException;
import java.util.Map;

/**
 * Built with 1, writes a Map.Entry as a message: the key under KEY_DESCRIPTOR, the value under
 * VALUE_DESCRIPTOR.
 */
public final class MapEntryEncoder implements ObjectEncoder<Map.Entry> {
    public final int id;

    public MapEntryEncoder(int id) {
        this.id = id;
    }

    @Override
    public final void encode(Map.Entry entry, ObjectEncoderContext context) throws IOException {
        // The key field is added before the value field, which fixes their order in the output.
        context.add(ProtobufEncoder.KEY_DESCRIPTOR, entry.getKey());
        context.add(ProtobufEncoder.VALUE_DESCRIPTOR, entry.getValue());
    }
}
