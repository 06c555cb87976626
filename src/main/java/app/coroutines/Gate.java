/*
 * Folds a source's values with a Reducer. invoke builds the Reducer with the given step as its
 * operation and initial as its start, then runs the source into it. Once the source finishes,
 * directly or after resumption, it answers the Reducer's final value.
 */
package app.coroutines;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import transforms.Reducer;

/**
 * Runs its source into a Reducer that starts from initial, and answers the Reducer's total.
 */
public final class Gate implements Invocable {
    public final Invocable source;
    public final Object initial;

    public Gate(Invocable invocable, Object obj) {
        this.source = invocable;
        this.initial = obj;
    }

    @Override
    public final Object invoke(Invoker invoker, Continuation continuation) {
        DelegateContinuation delegateContinuation;
        if (continuation instanceof DelegateContinuation
                && (((DelegateContinuation) continuation).suspendFlags & Integer.MIN_VALUE) != 0) {
            delegateContinuation = (DelegateContinuation) continuation;
            delegateContinuation.suspendFlags -= Integer.MIN_VALUE;
        } else {
            delegateContinuation = new DelegateContinuation(this, continuation);
        }
        Object obj = delegateContinuation.result;
        Reducer reducer;
        switch (delegateContinuation.suspendFlags) {
            case 0:
                ResultKt.throwOnFailure(obj);
                reducer = new Reducer(invoker, this.initial);
                // The Reducer is kept in the continuation because its value is the answer after a
                // resume. Example: with source 1, 2 and initial 0, the operation answers 1 for (0,
                // 1) and 3 for (1, 2), so the Gate answers 3; an empty source answers initial.
                delegateContinuation.delegate = reducer;
                delegateContinuation.suspendFlags = 1;
                if (this.source.invoke(reducer, delegateContinuation) == CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return CoroutineSingletons.COROUTINE_SUSPENDED;
                }
                break;
            case 1:
                reducer = delegateContinuation.delegate;
                ResultKt.throwOnFailure(obj);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        return reducer.value;
    }
}
