/*
 * Replays a Buffer as a producer by running runSteps with done set to false, so the buffer is
 * never cleared and each run hands every value again.
 */
package support;

import app.coroutines.Coroutines;
import app.coroutines.Invocable;
import app.coroutines.Invoker;
import buffers.Buffer;
import kotlin.coroutines.Continuation;

/**
 * Hands its buffer's values to a step, leaving them in the buffer.
 */
public final class Delegate implements Invocable {
    public final Buffer buffer;

    public Delegate(Buffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public final Object invoke(Invoker invoker, Continuation continuation) {
        return Coroutines.runSteps(invoker, this.buffer, false, continuation);
    }
}
