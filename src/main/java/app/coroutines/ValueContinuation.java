package app.coroutines;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import transforms.Transformer;

/**
 * Holds Transformer state across a suspension. Resuming stores the value, sets the sign bit and
 * re-enters owner.invoke.
 */
public final class ValueContinuation extends ContinuationImpl {
    public Transformer delegate;
    public Object result;
    public final Transformer owner;
    public int suspendFlags;
    public Object value;

    public ValueContinuation(Transformer transformer, ContinuationImpl continuation) {
        super(continuation);
        this.owner = transformer;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.suspendFlags |= Integer.MIN_VALUE;
        return this.owner.invoke(null, this);
    }
}
