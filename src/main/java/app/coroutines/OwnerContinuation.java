/*
 * Carries a Stage call's pending value and next Invoker across a suspension. Resuming stores the
 * value, marks suspendFlags with the sign bit and re-enters owner.invoke.
 */
package app.coroutines;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

public final class OwnerContinuation extends ContinuationImpl {
    public Object result;
    public int suspendFlags;
    public Object pending;
    public final Stage owner;
    public Invoker step;

    public OwnerContinuation(Stage stage, Continuation continuation) {
        super(continuation);
        this.owner = stage;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.suspendFlags |= Integer.MIN_VALUE;
        return this.owner.invoke(null, this);
    }
}
