/*
 * Replays a fixed list to a step. invoke iterates the list and saves the iterator and the step in
 * its continuation before each call that may suspend, so a resumption continues from the next
 * element.
 */
package app.coroutines;

import java.util.Iterator;
import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

/**
 * Hands each of its values, in order, to the step.
 */
public final class Stage implements Invocable {
    public final List values;

    public Stage(List list) {
        this.values = list;
    }

    @Override
    public final Object invoke(Invoker invoker, Continuation continuation) {
        OwnerContinuation ownerContinuation;
        if (continuation instanceof OwnerContinuation
                && (((OwnerContinuation) continuation).suspendFlags & Integer.MIN_VALUE) != 0) {
            ownerContinuation = (OwnerContinuation) continuation;
            ownerContinuation.suspendFlags -= Integer.MIN_VALUE;
        } else {
            ownerContinuation = new OwnerContinuation(this, continuation);
        }
        Object obj = ownerContinuation.result;
        Iterator it;
        switch (ownerContinuation.suspendFlags) {
            case 0:
                ResultKt.throwOnFailure(obj);
                it = this.values.iterator();
                break;
            case 1:
                // pending holds the iterator as an Object, so it is cast back here. Example: with
                // values [a, b], a is handed and the call suspends; resuming hands b; resuming
                // again answers Unit.
                it = (Iterator) ownerContinuation.pending;
                invoker = ownerContinuation.step;
                ResultKt.throwOnFailure(obj);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        // An empty list answers Unit at once, and a step that answers without suspending lets the
        // loop go straight on to the next element.
        while (it.hasNext()) {
            Object next = it.next();
            ownerContinuation.step = invoker;
            ownerContinuation.pending = it;
            ownerContinuation.suspendFlags = 1;
            if (invoker.invoke(next, ownerContinuation) == CoroutineSingletons.COROUTINE_SUSPENDED) {
                return CoroutineSingletons.COROUTINE_SUSPENDED;
            }
        }
        return Unit.INSTANCE;
    }
}
