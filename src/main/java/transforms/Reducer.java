/*
 * A step that folds. Each value handed makes the operation answer for a Pair of the running total
 * and the value, and that answer becomes the new total, whether it comes back directly or by
 * resumption.
 */
package transforms;

import app.coroutines.ChainContinuation;
import app.coroutines.Invoker;
import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Folds the values it is handed: value is the running total, and each value handed to it makes
 * the total operation's answer for the pair (total, value).
 */
public final class Reducer implements Invoker {
    public final Invoker operation;
    public Object value;

    public Reducer(Invoker invoker, Object obj) {
        this.operation = invoker;
        this.value = obj;
    }

    @Override
    public final Object invoke(Object obj, ContinuationImpl continuationImpl) {
        ChainContinuation chainContinuation;
        if (continuationImpl instanceof ChainContinuation
                && (((ChainContinuation) continuationImpl).suspendFlags & Integer.MIN_VALUE) != 0) {
            chainContinuation = (ChainContinuation) continuationImpl;
            chainContinuation.suspendFlags -= Integer.MIN_VALUE;
        } else {
            chainContinuation = new ChainContinuation(this, continuationImpl);
        }
        // A ChainContinuation passed back with the sign bit set is a resumption, so result then
        // holds the operation's answer; otherwise a new one wraps the caller's continuation.
        Object result = chainContinuation.result;
        switch (chainContinuation.suspendFlags) {
            case 0:
                ResultKt.throwOnFailure(result);
                chainContinuation.suspendFlags = 1;
                result = this.operation.invoke(new Pair(this.value, obj), chainContinuation);
                if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return CoroutineSingletons.COROUTINE_SUSPENDED;
                }
                break;
            case 1:
                ResultKt.throwOnFailure(result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        // The total changes only after the operation answers; a failed answer is thrown first and
        // leaves the total as it was. Example: with total 0 and value 1 the answer is 1; value 2
        // then gives Pair(1, 2) and answer 3.
        this.value = result;
        return Unit.INSTANCE;
    }
}
