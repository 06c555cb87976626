/*
 * Holds a Resolver lookup's Pipe across a suspension. Resuming stores the value, sets the sign bit
 * of suspendFlags and returns what owner.resolve yields when re-entered with itself.
 */
package app.coroutines;

import buffers.Pipe;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LookupContinuation extends ContinuationImpl {
    public Pipe delegate;
    public Object result;
    public final Resolver owner;
    public int suspendFlags;

    public LookupContinuation(Resolver resolver, ContinuationImpl continuation) {
        super(continuation);
        this.owner = resolver;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.suspendFlags |= Integer.MIN_VALUE;
        return this.owner.resolve(null, this);
    }
}
