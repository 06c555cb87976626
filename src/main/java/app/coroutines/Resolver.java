/*
 * Bridges a suspendable lookup into a Buffer: resolve asks lookup about a key, possibly
 * suspending, and then hands the answer to its Pipe, which appends it to the Pipe's buffer.
 */
package app.coroutines;

import buffers.Pipe;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Puts lookup's answer for a key into the pipe.
 */
public final class Resolver {
    public final Invoker lookup;
    public final Pipe pipe;

    public Resolver(Invoker invoker, Pipe pipe) {
        this.lookup = invoker;
        this.pipe = pipe;
    }

    public final Object resolve(Object obj, ContinuationImpl continuationImpl) {
        LookupContinuation lookupContinuation;
        if (continuationImpl instanceof LookupContinuation
                && (((LookupContinuation) continuationImpl).suspendFlags & Integer.MIN_VALUE) != 0) {
            lookupContinuation = (LookupContinuation) continuationImpl;
            lookupContinuation.suspendFlags -= Integer.MIN_VALUE;
        } else {
            lookupContinuation = new LookupContinuation(this, continuationImpl);
        }
        // result is the lookup's answer, whether it came back directly or arrived by resumption.
        // On resumption a failed result is thrown instead, and nothing reaches the pipe.
        Object result = lookupContinuation.result;
        Pipe pipe;
        switch (lookupContinuation.suspendFlags) {
            case 0:
                ResultKt.throwOnFailure(result);
                pipe = this.pipe;
                lookupContinuation.delegate = pipe;
                lookupContinuation.suspendFlags = 1;
                result = this.lookup.invoke(obj, lookupContinuation);
                if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return CoroutineSingletons.COROUTINE_SUSPENDED;
                }
                break;
            case 1:
                pipe = lookupContinuation.delegate;
                ResultKt.throwOnFailure(result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        // The Pipe call's own answer is ignored, and resolve answers Unit once the value is
        // appended. Example: for key k, when lookup answers v, the buffer gains v.
        pipe.invoke(result, lookupContinuation);
        return Unit.INSTANCE;
    }
}
