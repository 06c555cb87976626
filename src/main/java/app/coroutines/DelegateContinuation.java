/*
 * Carries a Gate call's Reducer across a suspension. Resuming stores the value in result, sets the
 * sign bit of suspendFlags and returns whatever owner.invoke gives when re-entered with itself.
 */
package app.coroutines;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;
import transforms.Reducer;

public final class DelegateContinuation extends ContinuationImpl {
    public Reducer delegate;
    public Object result;
    public final Gate owner;
    public int suspendFlags;

    public DelegateContinuation(Gate gate, Continuation continuation) {
        super(continuation);
        this.owner = gate;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.suspendFlags |= Integer.MIN_VALUE;
        return this.owner.invoke(null, this);
    }
}
