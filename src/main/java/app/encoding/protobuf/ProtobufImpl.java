/*
 * Lets code supply a Protobuf tag without an annotated field to read it from.
 */
package app.encoding.protobuf;

import java.lang.annotation.Annotation;

/**
 * A Protobuf property built in code, for descriptors made without an annotated field.
 */
public final class ProtobufImpl implements Protobuf {
    public final int tag;

    public ProtobufImpl(int tag) {
        this.tag = tag;
    }

    @Override
    public final int tag() {
        return this.tag;
    }

    /**
     * Reports Protobuf as its annotation type, as the Annotation contract requires.
     */
    @Override
    public final Class<? extends Annotation> annotationType() {
        return Protobuf.class;
    }
}
