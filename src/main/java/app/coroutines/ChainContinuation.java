/*
 * Keeps a Reducer call's locals alive across a suspension. On resume it stores the value, sets the
 * sign bit of suspendFlags and re-enters owner.invoke with a null first argument and itself.
 */
package app.coroutines;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import transforms.Reducer;

public final class ChainContinuation extends ContinuationImpl {
    public Reducer delegate;
    public Object result;
    public final Reducer owner;
    public int suspendFlags;
    public Object value;

    public ChainContinuation(Reducer reducer, ContinuationImpl continuation) {
        super(continuation);
        this.owner = reducer;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.suspendFlags |= Integer.MIN_VALUE;
        return this.owner.invoke(null, this);
    }
}
