/*
 * Three suspendable helpers written as explicit state machines. Each reuses its own continuation
 * type when resumed and saves what its loop needs there before any call that may suspend. On
 * resumption it restores that state and rethrows a failed result. runSteps walks a Buffer with a
 * Cursor, collectResult runs a producer into a Step that keeps the last value, and handleFailure
 * runs a producer while attaching an earlier failure to whatever it throws.
 */
package app.coroutines;

import buffers.Buffer;
import buffers.Cursor;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.internal.Ref;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import runtime.Step;

/**
 * The suspendable steps that are not owned by an object.
 */
public final class Coroutines {
    private Coroutines() {
    }

    /**
     * Hands each value of input to step, in order; when done is true, input is cleared afterwards.
     */
    public static Object runSteps(Invoker invoker, Buffer buffer, boolean done, Continuation continuation) {
        StepContinuation stepContinuation;
        if (continuation instanceof StepContinuation
                && (((StepContinuation) continuation).suspendFlags & Integer.MIN_VALUE) != 0) {
            stepContinuation = (StepContinuation) continuation;
            stepContinuation.suspendFlags -= Integer.MIN_VALUE;
        } else {
            stepContinuation = new StepContinuation(continuation);
        }
        Object obj = stepContinuation.result;
        Cursor cursor;
        switch (stepContinuation.suspendFlags) {
            case 0:
                ResultKt.throwOnFailure(obj);
                cursor = buffer.cursor();
                break;
            case 1:
                done = stepContinuation.done;
                cursor = stepContinuation.cursor;
                buffer = stepContinuation.input;
                invoker = stepContinuation.step;
                ResultKt.throwOnFailure(obj);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        // The Cursor lives in the continuation, so after a resume the loop carries on from the
        // value after the one last handed. Example: with buffer [a, b] and done true, a is handed
        // and the call suspends; resuming hands b; resuming again clears the buffer and answers
        // Unit.
        while (cursor.hasNext()) {
            Object next = cursor.next();
            stepContinuation.step = invoker;
            stepContinuation.input = buffer;
            stepContinuation.cursor = cursor;
            stepContinuation.done = done;
            stepContinuation.suspendFlags = 1;
            if (invoker.invoke(next, stepContinuation) == CoroutineSingletons.COROUTINE_SUSPENDED) {
                return CoroutineSingletons.COROUTINE_SUSPENDED;
            }
        }
        // An empty buffer skips the loop and, with done true, is cleared without ever suspending;
        // clearing comes only after every value has been handed.
        if (done) {
            buffer.clear();
        }
        return Unit.INSTANCE;
    }

    /**
     * Runs source into a Step and answers the last value it was handed, or null when none.
     */
    public static Object collectResult(Invocable invocable, Continuation continuation) {
        ResultContinuation resultContinuation;
        if (continuation instanceof ResultContinuation
                && (((ResultContinuation) continuation).suspendFlags & Integer.MIN_VALUE) != 0) {
            resultContinuation = (ResultContinuation) continuation;
            resultContinuation.suspendFlags -= Integer.MIN_VALUE;
        } else {
            resultContinuation = new ResultContinuation(continuation);
        }
        Object obj = resultContinuation.result;
        Ref.ObjectRef holder;
        switch (resultContinuation.suspendFlags) {
            case 0:
                ResultKt.throwOnFailure(obj);
                // The holder starts null, so a producer that hands nothing makes the answer null.
                // With values a then b, the Step overwrites the holder and the answer is b.
                holder = new Ref.ObjectRef();
                Step step = new Step(holder);
                resultContinuation.delegate = holder;
                resultContinuation.step = step;
                resultContinuation.suspendFlags = 1;
                if (invocable.invoke(step, resultContinuation) == CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return CoroutineSingletons.COROUTINE_SUSPENDED;
                }
                break;
            case 1:
                // Only the holder is needed after a resume, since the Step has already written
                // into it.
                holder = resultContinuation.delegate;
                ResultKt.throwOnFailure(obj);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        return holder.element;
    }

    /**
     * Runs fallback into step. When that throws a throwable other than failure, failure is added to
     * it as suppressed and it is rethrown.
     */
    public static Object handleFailure(Invocable invocable, Invoker invoker, Throwable failure,
            Continuation continuation) {
        FailureContinuation failureContinuation;
        if (continuation instanceof FailureContinuation
                && (((FailureContinuation) continuation).suspendFlags & Integer.MIN_VALUE) != 0) {
            failureContinuation = (FailureContinuation) continuation;
            failureContinuation.suspendFlags -= Integer.MIN_VALUE;
        } else {
            failureContinuation = new FailureContinuation(continuation);
        }
        Object obj = failureContinuation.result;
        // The state is read once, before the try, so the catch covers both the first call and the
        // resumed one.
        int i = failureContinuation.suspendFlags;
        if (i == 0) {
            ResultKt.throwOnFailure(obj);
        } else if (i == 1) {
            failure = failureContinuation.failure;
        } else {
            throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        try {
            if (i == 0) {
                failureContinuation.failure = failure;
                failureContinuation.suspendFlags = 1;
                if (invocable.invoke(invoker, failureContinuation) == CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return CoroutineSingletons.COROUTINE_SUSPENDED;
                }
            } else {
                // On resumption a failed result is thrown here, inside the try, so it too gets the
                // earlier failure as suppressed.
                ResultKt.throwOnFailure(obj);
            }
        } catch (Throwable thrown) {
            // The identity check keeps a throwable from being added to itself as suppressed, which
            // addSuppressed rejects with an IllegalArgumentException.
            if (thrown != failure) {
                thrown.addSuppressed(failure);
            }
            throw thrown;
        }
        return Unit.INSTANCE;
    }
}
