/*
 * Keeps a pending Throwable across a suspension. On resume it stores the value, flags suspendFlags
 * with the sign bit and re-enters the static Coroutines.handleFailure with three null arguments.
 */
package app.coroutines;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

public final class FailureContinuation extends ContinuationImpl {
    public Throwable failure;
    public Object result;
    public int suspendFlags;

    public FailureContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.suspendFlags |= Integer.MIN_VALUE;
        return Coroutines.handleFailure(null, null, null, this);
    }
}
