/*
 * Saves a step loop's cursor, input buffer, done flag and current Invoker across a suspension.
 * Resuming stores the value, sets the sign bit and re-enters Coroutines.runSteps with null, null
 * and false.
 */
package app.coroutines;

import buffers.Buffer;
import buffers.Cursor;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

public final class StepContinuation extends ContinuationImpl {
    public Cursor cursor;
    public boolean done;
    public Buffer input;
    public Object result;
    public int suspendFlags;
    public Invoker step;

    public StepContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.suspendFlags |= Integer.MIN_VALUE;
        return Coroutines.runSteps(null, null, false, this);
    }
}
