/*
 * Saves a Context invocation's state across a suspension: its token, delegate, input, block and
 * step. Resuming records the value, sets the sign bit of suspendFlags and re-enters owner.invoke
 * with itself.
 */
package app.coroutines;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.Continuation;
import tokens.Token;

public final class ContextContinuation extends ContinuationImpl {
    public Token context;
    public Invoker delegate;
    public Object input;
    public final Context owner;
    public Block state;
    public Context step;
    public Object result;
    public int suspendFlags;

    public ContextContinuation(Context context, Continuation continuation) {
        super(continuation);
        this.owner = context;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.suspendFlags |= Integer.MIN_VALUE;
        this.owner.invoke(null, this);
        // The re-entered call's return value is dropped, so whoever calls invokeSuspend here only
        // ever gets the suspended marker.
        return CoroutineSingletons.COROUTINE_SUSPENDED;
    }
}
