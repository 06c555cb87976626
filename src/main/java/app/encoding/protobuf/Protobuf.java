/*
 * Annotation type carrying a single int tag, read through tag().
 */
package app.encoding.protobuf;

/**
 * The protobuf field number of a field, kept in its FieldDescriptor's properties.
 */
public @interface Protobuf {
    int tag();
}
