/*
 * Chains two suspendable steps: each value goes to transform, transform's answer goes to next, and
 * next's answer is returned. Either step may suspend, and the flags record which one did.
 */
package transforms;

import app.coroutines.Invoker;
import app.coroutines.ValueContinuation;
import kotlin.ResultKt;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Hands transform's answer for each value on to next, and answers what next answers.
 */
public final class Transformer implements Invoker {
    public final Invoker transform;
    public final Invoker next;

    public Transformer(Invoker invoker, Invoker invoker2) {
        this.transform = invoker;
        this.next = invoker2;
    }

    @Override
    public final Object invoke(Object obj, ContinuationImpl continuationImpl) {
        ValueContinuation valueContinuation;
        if (continuationImpl instanceof ValueContinuation
                && (((ValueContinuation) continuationImpl).suspendFlags & Integer.MIN_VALUE) != 0) {
            valueContinuation = (ValueContinuation) continuationImpl;
            valueContinuation.suspendFlags -= Integer.MIN_VALUE;
        } else {
            valueContinuation = new ValueContinuation(this, continuationImpl);
        }
        Object result = valueContinuation.result;
        // Flags 1 mean transform's answer arrived by resumption and still has to go to next; flags
        // 2 mean next's answer arrived and is the final result.
        switch (valueContinuation.suspendFlags) {
            case 0:
                ResultKt.throwOnFailure(result);
                valueContinuation.suspendFlags = 1;
                result = this.transform.invoke(obj, valueContinuation);
                if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return CoroutineSingletons.COROUTINE_SUSPENDED;
                }
                break;
            case 1:
                ResultKt.throwOnFailure(result);
                break;
            case 2:
                ResultKt.throwOnFailure(result);
                return result;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        // Setting 2 before calling next lets a resumption from next skip transform, and if next
        // answers directly that answer is returned here. Example: transform answers transformed,
        // next answers answer, and the caller gets answer.
        valueContinuation.suspendFlags = 2;
        return this.next.invoke(result, valueContinuation);
    }
}
