package l1;

import app.encoding.protobuf.ProtobufEncoder;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

import java.io.IOException;
import java.util.Map;

/**
 * Built with 1, writes a Map.Entry as a message: the key under KEY_DESCRIPTOR, the value under
 * VALUE_DESCRIPTOR.
 */
public final class a_2 implements ObjectEncoder<Map.Entry> {
    public final int id;

    public a_2(int id) {
        this.id = id;
    }

    @Override
    public final void encode(Map.Entry entry, ObjectEncoderContext context) throws IOException {
        context.add(ProtobufEncoder.KEY_DESCRIPTOR, entry.getKey());
        context.add(ProtobufEncoder.VALUE_DESCRIPTOR, entry.getValue());
    }
}
