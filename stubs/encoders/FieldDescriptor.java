/*
 * Name and properties as public fields.
 */
package encoders;

import java.util.Map;

/**
 * Stand-in for the encoders API (not served): a field's name and its properties, keyed by the
 * property's annotation type.
 */
public final class FieldDescriptor {
    public final String name;
    public final Map properties;

    public FieldDescriptor(String name, Map properties) {
        this.name = name;
        this.properties = properties;
    }
}
