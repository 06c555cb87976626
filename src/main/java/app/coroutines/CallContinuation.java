package app.coroutines;

import app.platform.MethodCall;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import support.Delegate;
import kotlin.coroutines.Continuation;

/**
 * Holds the call, delegate and step across a suspension. Resuming stores the value, sets the sign
 * bit of suspendFlags and re-enters owner.answerWith.
 */
public final class CallContinuation extends ContinuationImpl {
    public MethodCall call;
    public Delegate delegate;
    public final MethodCall owner;
    public Invoker step;
    public Object result;
    public int suspendFlags;

    public CallContinuation(MethodCall methodCall, Continuation continuation) {
        super(continuation);
        this.owner = methodCall;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.suspendFlags |= Integer.MIN_VALUE;
        return this.owner.answerWith(null, this);
    }
}
