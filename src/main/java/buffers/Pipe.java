/*
 * Appends each value it is handed to its Buffer and answers Unit at once, never suspending, so
 * callers continue without waiting.
 */
package buffers;

import app.coroutines.Invoker;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * A step that adds each value it is handed to its Buffer.
 */
public final class Pipe implements Invoker {
    public final Buffer buffer;

    public Pipe(Buffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public final Object invoke(Object obj, ContinuationImpl continuationImpl) {
        this.buffer.add(obj);
        return Unit.INSTANCE;
    }
}
