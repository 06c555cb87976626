package app.coroutines;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import support.Delegate;
import kotlin.coroutines.Continuation;

/**
 * Holds the call, delegate and step across a suspension. Resuming stores the value, sets the sign
 * bit of suspendFlags and re-enters owner.j.
 */
public final class CallContinuation extends ContinuationImpl {
    public A0.m_2 call;
    public Delegate delegate;
    public final A0.m_2 owner;
    public Invoker step;
    public Object result;
    public int suspendFlags;

    public CallContinuation(A0.m_2 methodCall, Continuation continuation) {
        super(continuation);
        this.owner = methodCall;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.suspendFlags |= Integer.MIN_VALUE;
        return this.owner.j(null, this);
    }
}
