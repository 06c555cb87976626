/*
 * Keeps a Runner call's Delegate across a suspension. On resume it stores the value in result,
 * sets the sign bit of suspendFlags and returns what owner.invoke produces when re-entered with
 * itself.
 */
package app.coroutines;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import runtime.Runner;
import support.Delegate;
import kotlin.coroutines.Continuation;

public final class ProcessContinuation extends ContinuationImpl {
    public Delegate delegate;
    public Object result;
    public final Runner owner;
    public int suspendFlags;

    public ProcessContinuation(Runner runner, Continuation continuation) {
        super(continuation);
        this.owner = runner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.suspendFlags |= Integer.MIN_VALUE;
        return this.owner.invoke(null, this);
    }
}
