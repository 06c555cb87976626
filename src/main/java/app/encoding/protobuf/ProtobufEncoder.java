/*
 * Serializes objects into protobuf wire format on the current out stream. encodeValue picks a
 * branch by runtime type. Strings, byte arrays, doubles, floats, other numbers, booleans,
 * collections and maps are written directly. Other objects go to a registered ObjectEncoder, then
 * a ValueEncoder, then the fallback encoder. Nested messages go through encodeNested, which swaps
 * out for a counting stream to learn the length prefix and then encodes again for real, so out is
 * shared state that is replaced for a while. Keys and lengths are written as varints built from
 * each descriptor's Protobuf tag.
 */
package app.encoding.protobuf;

import encoders.EncodingException;
import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;
import encoders.ValueEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes objects in protobuf wire format to out. Each field number comes from the field's Protobuf
 * property. A true skipDefault flag means a default value (zero or empty) is skipped.
 */
public final class ProtobufEncoder implements ObjectEncoderContext {
    public static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Fixed descriptors for field numbers 1 and 2. Each holds an unmodifiable properties map
     * containing only its Protobuf tag.
     */
    public static final FieldDescriptor KEY_DESCRIPTOR;
    public static final FieldDescriptor VALUE_DESCRIPTOR;
    public static final MapEntryEncoder MAP_ENTRY_ENCODER;
    /**
     * A single value context is shared by every ValueEncoder call. encodeValue resets its written
     * flag, field and skipDefault before each use.
     */
    public final ProtobufValueContext valueContext = new ProtobufValueContext(this);
    /**
     * Not final because encodeNested points it at a counting stream during the measuring pass and
     * then restores it.
     */
    public OutputStream out;
    public final ObjectEncoder fallbackEncoder;
    public final HashMap objectEncoders;
    public final HashMap valueEncoders;

    static {
        ProtobufImpl keyProtobuf = new ProtobufImpl(1);
        HashMap keyProperties = new HashMap();
        keyProperties.put(Protobuf.class, keyProtobuf);
        KEY_DESCRIPTOR = new FieldDescriptor("key", Collections.unmodifiableMap(new HashMap(keyProperties)));
        ProtobufImpl valueProtobuf = new ProtobufImpl(2);
        HashMap valueProperties = new HashMap();
        valueProperties.put(Protobuf.class, valueProtobuf);
        VALUE_DESCRIPTOR = new FieldDescriptor("value", Collections.unmodifiableMap(new HashMap(valueProperties)));
        MAP_ENTRY_ENCODER = new MapEntryEncoder(1);
    }

    public ProtobufEncoder(ByteArrayOutputStream out, HashMap objectEncoders, HashMap valueEncoders,
            ObjectEncoder fallbackEncoder) {
        this.out = out;
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    /**
     * Throws instead of returning a default when the descriptor has no Protobuf property, so every
     * key-writing path fails the same way for an unconfigured field.
     */
    public static int getFieldNumber(FieldDescriptor fieldDescriptor) {
        Protobuf protobuf = (Protobuf) fieldDescriptor.properties.get(Protobuf.class);
        if (protobuf != null) {
            return protobuf.tag();
        }
        throw new EncodingException("Field has no @Protobuf config");
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor fieldDescriptor, Object obj)
            throws IOException {
        // Fields added through the context always skip defaults, so 0, 0.0, false, "" and empty
        // byte arrays produce no bytes.
        encodeValue(fieldDescriptor, obj, true);
        return this;
    }

    public final void encodeVarintField(FieldDescriptor fieldDescriptor, int value, boolean skipDefault)
            throws IOException {
        // This check comes before the Protobuf lookup, so a skipped zero never fails, even on an
        // unconfigured field.
        if (skipDefault && value == 0) {
            return;
        }
        Protobuf protobuf = (Protobuf) fieldDescriptor.properties.get(Protobuf.class);
        if (protobuf == null) {
            throw new EncodingException("Field has no @Protobuf config");
        }
        // Wire type 0 (varint) leaves the low three bits zero; for example, field 3 gives key 3 <<
        // 3 = 24.
        writeVarint32(protobuf.tag() << 3);
        writeVarint32(value);
    }

    public final void encodeValue(FieldDescriptor fieldDescriptor, Object obj, boolean skipDefault) throws IOException {
        // Null is dropped whatever skipDefault says.
        if (obj == null) {
            return;
        }
        if (obj instanceof CharSequence) {
            CharSequence charSequence = (CharSequence) obj;
            if (skipDefault && charSequence.length() == 0) {
                return;
            }
            // Wire type 2 is length-delimited. The length is the UTF-8 byte count, not the char
            // count, so "é" has length 1 as a CharSequence but writes 2 bytes.
            writeVarint32((getFieldNumber(fieldDescriptor) << 3) | 2);
            byte[] bytes = charSequence.toString().getBytes(UTF_8);
            writeVarint32(bytes.length);
            this.out.write(bytes);
            return;
        }
        if (obj instanceof Collection) {
            for (Object element : (Collection) obj) {
                // Elements are written as repeated entries under the same field number with
                // skipDefault false, so a zero or empty element still produces a field. An empty
                // collection writes nothing.
                encodeValue(fieldDescriptor, element, false);
            }
            return;
        }
        if (obj instanceof Map) {
            for (Object entry : ((Map) obj).entrySet()) {
                // Each entry becomes one length-delimited nested message. skipDefault is false, so
                // even an entry that encodes to nothing is written with length 0.
                encodeNested(MAP_ENTRY_ENCODER, fieldDescriptor, entry, false);
            }
            return;
        }
        // Double and Float are tested before the general Number branch; otherwise longValue would
        // truncate 2.5 to a varint 2.
        if (obj instanceof Double) {
            double doubleValue = ((Double) obj).doubleValue();
            // -0.0 == 0.0 holds in Java, so negative zero is skipped too, while NaN is always
            // written.
            if (skipDefault && doubleValue == 0.0d) {
                return;
            }
            // Wire type 1 carries a fixed 8-byte little-endian double.
            writeVarint32((getFieldNumber(fieldDescriptor) << 3) | 1);
            ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
            this.out.write(buffer.putDouble(doubleValue).array());
            return;
        }
        if (obj instanceof Float) {
            float floatValue = ((Float) obj).floatValue();
            if (skipDefault && floatValue == 0.0f) {
                return;
            }
            // Wire type 5 carries a fixed 4-byte little-endian float.
            writeVarint32((getFieldNumber(fieldDescriptor) << 3) | 5);
            ByteBuffer buffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
            this.out.write(buffer.putFloat(floatValue).array());
            return;
        }
        if (obj instanceof Number) {
            // Integer, Long, Short and other Number types are widened to long and written as
            // varints. A negative value such as -1 takes ten bytes because writeVarint64 shifts
            // without sign.
            long longValue = ((Number) obj).longValue();
            if (skipDefault && longValue == 0) {
                return;
            }
            Protobuf protobuf = (Protobuf) fieldDescriptor.properties.get(Protobuf.class);
            if (protobuf == null) {
                throw new EncodingException("Field has no @Protobuf config");
            }
            writeVarint32(protobuf.tag() << 3);
            writeVarint64(longValue);
            return;
        }
        if (obj instanceof Boolean) {
            // false becomes 0, so it is skipped when skipDefault is true.
            encodeVarintField(fieldDescriptor, ((Boolean) obj).booleanValue() ? 1 : 0, skipDefault);
            return;
        }
        // Byte arrays skip this block and are handled at the end of the method.
        if (!(obj instanceof byte[])) {
            // The lookup uses the exact runtime class, so a subclass of a registered type does not
            // match its parent's encoder.
            ObjectEncoder objectEncoder = (ObjectEncoder) this.objectEncoders.get(obj.getClass());
            if (objectEncoder != null) {
                encodeNested(objectEncoder, fieldDescriptor, obj, skipDefault);
                return;
            }
            ValueEncoder valueEncoder = (ValueEncoder) this.valueEncoders.get(obj.getClass());
            if (valueEncoder != null) {
                // The shared context is reset before the hand-off, so a previous value's written
                // flag does not reject this one.
                ProtobufValueContext protobufValueContext = this.valueContext;
                protobufValueContext.written = false;
                protobufValueContext.currentField = fieldDescriptor;
                protobufValueContext.skipDefault = skipDefault;
                valueEncoder.encode(obj, protobufValueContext);
                return;
            }
            // Registered encoders are consulted first, so an enum or NumberedValue with its own
            // encoder uses that encoder instead of these branches.
            if (!(obj instanceof NumberedValue)) {
                if (obj instanceof Enum) {
                    // An enum writes its ordinal, and ordinal 0 is always skipped whatever skipDefault says.
                    encodeVarintField(fieldDescriptor, ((Enum) obj).ordinal(), true);
                    return;
                } else {
                    // Anything still unmatched is encoded by the fallback encoder as a nested
                    // message.
                    encodeNested(this.fallbackEncoder, fieldDescriptor, obj, skipDefault);
                    return;
                }
            }
            // A zero here is always skipped, whatever skipDefault says.
            encodeVarintField(fieldDescriptor, ((NumberedValue) obj).number, true);
            return;
        }
        byte[] bytes = (byte[]) obj;
        if (skipDefault && bytes.length == 0) {
            return;
        }
        // Raw bytes are written length-delimited with wire type 2, like strings but with no
        // charset conversion.
        writeVarint32((getFieldNumber(fieldDescriptor) << 3) | 2);
        writeVarint32(bytes.length);
        this.out.write(bytes);
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor fieldDescriptor, long value)
            throws IOException {
        // There is no skipDefault flag here. A zero long is always dropped, and that happens
        // before the Protobuf check, so it cannot throw.
        if (value == 0) {
            return this;
        }
        Protobuf protobuf = (Protobuf) fieldDescriptor.properties.get(Protobuf.class);
        if (protobuf == null) {
            throw new EncodingException("Field has no @Protobuf config");
        }
        writeVarint32(protobuf.tag() << 3);
        writeVarint64(value);
        return this;
    }

    /**
     * objectEncoder.encode runs twice, once to measure and once to write, so it must produce the
     * same bytes both times or the length prefix will not match. Nesting d levels deep encodes the
     * innermost value 2^d times.
     */
    public final void encodeNested(ObjectEncoder objectEncoder, FieldDescriptor fieldDescriptor, Object obj,
            boolean skipDefault) throws IOException {
        // A first pass into a counting stream measures the nested message's length.
        LengthCountingOutputStream countingOutputStream = new LengthCountingOutputStream();
        countingOutputStream.length = 0L;
        long length;
        try {
            OutputStream outputStream = this.out;
            this.out = countingOutputStream;
            try {
                objectEncoder.encode(obj, this);
            } finally {
                // Restoring in finally keeps out pointing at the real stream even when the encoder
                // throws.
                this.out = outputStream;
            }
            length = countingOutputStream.length;
        } catch (Throwable th) {
            // Closes the counting stream on failure and attaches any close error as suppressed, as
            // try-with-resources would.
            try {
                countingOutputStream.close();
            } catch (Throwable th2) {
                th.addSuppressed(th2);
            }
            throw th;
        }
        countingOutputStream.close();
        // An empty nested message is skipped only when skipDefault is true.
        if (skipDefault && length == 0) {
            return;
        }
        // The key, then the varint length, then a second encode that writes the body to the real
        // stream.
        writeVarint32((getFieldNumber(fieldDescriptor) << 3) | 2);
        writeVarint64(length);
        objectEncoder.encode(obj, this);
    }

    public final void writeVarint32(int value) throws IOException {
        // -128 masks every bit above the low seven. Each byte is emitted with its high bit set
        // while more bits remain; for example, 300 writes 0xAC and then 0x02.
        while ((value & (-128)) != 0) {
            this.out.write((value & 127) | 128);
            // The unsigned shift lets the loop end for negative ints too, after five bytes.
            value >>>= 7;
        }
        this.out.write(value & 127);
    }

    public final void writeVarint64(long value) throws IOException {
        while ((value & (-128)) != 0) {
            // Only the low seven bits are kept, so casting to int first loses nothing.
            this.out.write((((int) value) & 127) | 128);
            value >>>= 7;
        }
        this.out.write(((int) value) & 127);
    }
}
