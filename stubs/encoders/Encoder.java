/*
 * Declares one encode step.
 */
package encoders;

import java.io.IOException;

/**
 * Stand-in for the encoders API (not served): writes a value through the given context.
 */
public interface Encoder<TValue, TContext> {
    void encode(TValue value, TContext context) throws IOException;
}
