/*
 * Checks the bytes a ProtobufEncoder writes into a ByteArrayOutputStream against hand-written
 * protobuf wire-format arrays. JUnit makes a new instance for each test, so out, valueEncoders and
 * encoder start empty every time. A test registers any ValueEncoder it needs before it encodes.
 */
package app.encoding.protobuf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import encoders.EncodingException;
import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ValueEncoder;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ProtobufEncoderTest {
    enum Color { RED, GREEN }

    static final class Inner {
    }

    static final class Flag {
    }

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final HashMap valueEncoders = new HashMap();
    /**
     * The last argument is expected to encode objects that have no other encoder: field 9's Inner
     * comes out as 08 96 01, which is field 1 holding the varint 150.
     */
    private final ProtobufEncoder encoder = new ProtobufEncoder(out, new HashMap(), valueEncoders,
            (ObjectEncoder<Object>) (inner, context) -> context.add(field(1), 150L));

    private static FieldDescriptor field(int tag) {
        // The tag comes from the Protobuf property, and a descriptor without it is rejected, as
        // rejectsWhatCannotBeEncoded shows.
        return new FieldDescriptor("f" + tag, Map.of(Protobuf.class, new ProtobufImpl(tag)));
    }

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low eight bits, so 0xFF gives -1 and the expected arrays can be
            // written as unsigned values.
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    @Test
    public void writesAMessageInWireFormat() throws Exception {
        valueEncoders.put(Flag.class, (ValueEncoder<Flag>) (flag, context) -> context.add("on"));
        ObjectEncoder<Object> message = (obj, context) -> context.add(field(1), "é")
                .add(field(2), (Object) (-1L)).add(field(3), 1.0d).add(field(4), 1.0f).add(field(5), true)
                .add(field(6), bytes(1, 2)).add(field(7), List.of(0, 300)).add(field(8), Map.of("k", 1))
                .add(field(9), new Inner()).add(field(10), Color.GREEN).add(field(11), new NumberedValue(5))
                .add(field(12), new Flag());

        message.encode(null, encoder);

        // Each key is tag << 3 | wire type: 0x0A is field 1 length-delimited, 0x19 is field 3
        // fixed64 with 1.0d little-endian, and 0x25 is field 4 fixed32. The list writes field 7
        // twice (0x38) rather than packed, with 300 as AC 02, and -1L takes ten varint bytes.
        assertArrayEquals(bytes(0x0A, 2, 0xC3, 0xA9,
                0x10, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0x01,
                0x19, 0, 0, 0, 0, 0, 0, 0xF0, 0x3F,
                0x25, 0, 0, 0x80, 0x3F,
                0x28, 1,
                0x32, 2, 1, 2,
                0x38, 0, 0x38, 0xAC, 0x02,
                0x42, 5, 0x0A, 1, 'k', 0x10, 1,
                0x4A, 3, 0x08, 0x96, 0x01,
                0x50, 1,
                0x58, 5,
                0x62, 2, 'o', 'n'), out.toByteArray());
    }

    @Test
    public void skipsDefaultValuesOnlyWhereZIsTrue() throws Exception {
        // With true as the last argument, an empty string, zero and a nested message with no
        // fields add no bytes.
        encoder.encodeValue(field(1), "", true);
        encoder.encodeValue(field(2), 0, true);
        encoder.encodeNested((obj, context) -> { }, field(3), "empty", true);
        assertEquals(0, out.size());

        encoder.encodeValue(field(1), "", false);
        // A list element of 0 is still written, as 0x10 0, even with true.
        encoder.encodeValue(field(2), List.of(0), true);
        encoder.encodeNested((obj, context) -> { }, field(3), "empty", false);
        encoder.encodeValue(field(4), Color.RED, false);
        assertArrayEquals(bytes(0x0A, 0, 0x10, 0, 0x1A, 0), out.toByteArray());
    }

    @Test
    public void rejectsWhatCannotBeEncoded() throws Exception {
        valueEncoders.put(Flag.class, (ValueEncoder<Flag>) (flag, context) -> context.add("a").add(true));
        assertThrows(EncodingException.class, () -> encoder.encodeValue(field(1), new Flag(), true));
        assertThrows(EncodingException.class,
                () -> encoder.encodeValue(new FieldDescriptor("none", Map.of()), "a", true));
    }

    @Test
    public void restoresOutAfterANestedEncoderThrows() throws Exception {
        ObjectEncoder<Object> failing = (obj, context) -> {
            throw new EncodingException("fails");
        };
        assertThrows(EncodingException.class, () -> encoder.encodeNested(failing, field(1), "x", true));
        assertSame(out, encoder.out);
    }
}
