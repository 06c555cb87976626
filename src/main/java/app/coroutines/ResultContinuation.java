/*
 * Holds a Step and a shared ObjectRef across a suspension. Resuming stores the value, sets the
 * sign bit of suspendFlags and re-enters the static Coroutines.collectResult with itself.
 */
package app.coroutines;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.Ref;
import runtime.Step;
import kotlin.coroutines.Continuation;

public final class ResultContinuation extends ContinuationImpl {
    public Ref.ObjectRef delegate;
    public Object result;
    public int suspendFlags;
    public Step step;

    public ResultContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.suspendFlags |= Integer.MIN_VALUE;
        return Coroutines.collectResult(null, this);
    }
}
