/*
 * Holds a channel method call and lets a suspendable step answer it. argument reads named
 * arguments from a map. answerWith hands the whole call to the step and passes the step's answer,
 * direct or resumed, back to the caller.
 */
package app.platform;

import app.coroutines.CallContinuation;
import app.coroutines.Invoker;
import java.util.Map;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;

/**
 * A method call on a channel: the method's name and its arguments.
 */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /**
     * The argument under key when the arguments are a map, else null.
     */
    public final Object argument(String key) {
        // null comes back both when arguments are not a Map and when the key is absent or maps to
        // null, so callers cannot tell these cases apart.
        if (this.arguments instanceof Map) {
            return ((Map) this.arguments).get(key);
        }
        return null;
    }

    /**
     * Answers this call through step: step is handed the call, and this answers what step answers.
     */
    public final Object answerWith(Invoker invoker, Continuation continuation) {
        CallContinuation callContinuation;
        if (continuation instanceof CallContinuation
                && (((CallContinuation) continuation).suspendFlags & Integer.MIN_VALUE) != 0) {
            callContinuation = (CallContinuation) continuation;
            callContinuation.suspendFlags -= Integer.MIN_VALUE;
        } else {
            callContinuation = new CallContinuation(this, continuation);
        }
        Object obj = callContinuation.result;
        switch (callContinuation.suspendFlags) {
            case 0:
                ResultKt.throwOnFailure(obj);
                callContinuation.call = this;
                callContinuation.step = invoker;
                callContinuation.suspendFlags = 1;
                // Whatever the step returns, including COROUTINE_SUSPENDED, is returned as is, so
                // a suspension passes straight up to the caller.
                return invoker.invoke(this, callContinuation);
            case 1:
                ResultKt.throwOnFailure(obj);
                // After a resume, the step's answer is the result itself, once any failure has
                // been rethrown.
                return obj;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }
}
