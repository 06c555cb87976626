/*
 * Captures everything a producer hands on. invoke makes a Buffer and runs the producer into a Pipe
 * that appends to it. Once the producer finishes, directly or after resumption, invoke answers a
 * Delegate over that Buffer.
 */
package runtime;

import app.coroutines.Invocable;
import app.coroutines.ProcessContinuation;
import buffers.Buffer;
import buffers.Pipe;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import support.Delegate;

/**
 * Runs a producer into a new Buffer and answers a Delegate that replays what it handed on.
 */
public final class Runner {
    public final Object invoke(Invocable invocable, Continuation continuation) {
        ProcessContinuation processContinuation;
        if (continuation instanceof ProcessContinuation
                && (((ProcessContinuation) continuation).suspendFlags & Integer.MIN_VALUE) != 0) {
            processContinuation = (ProcessContinuation) continuation;
            processContinuation.suspendFlags -= Integer.MIN_VALUE;
        } else {
            processContinuation = new ProcessContinuation(this, continuation);
        }
        Object obj = processContinuation.result;
        Delegate delegate;
        switch (processContinuation.suspendFlags) {
            case 0:
                ResultKt.throwOnFailure(obj);
                Buffer buffer = new Buffer();
                delegate = new Delegate(buffer);
                // The Delegate is saved in the continuation because it is the answer after a
                // resume. The Pipe never suspends, so any suspension comes from the producer
                // itself.
                processContinuation.delegate = delegate;
                processContinuation.suspendFlags = 1;
                if (invocable.invoke(new Pipe(buffer), processContinuation) == CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return CoroutineSingletons.COROUTINE_SUSPENDED;
                }
                break;
            case 1:
                delegate = processContinuation.delegate;
                ResultKt.throwOnFailure(obj);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        // Because the Delegate replays without clearing, it can be run any number of times: values
        // A, B replay as A, B on every run.
        return delegate;
    }
}
