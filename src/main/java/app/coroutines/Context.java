/*
 * Keeps every emitted value in a list that is never trimmed, and gives each collector its own
 * Block, so a collector replays all values from the first. invoke hands values to the step one at
 * a time and saves the Block and the step in its continuation across suspensions. When it has
 * handed every value, it parks the continuation in the Block and suspends. emit appends a value
 * and resumes every parked collector, whose loop checks the token before handing the new value on.
 */
package app.coroutines;

import java.util.ArrayList;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import tokens.Token;

/**
 * Values emitted over time. Each collector is handed every value, from the first, and then waits
 * for the next one; it stops only by throwing, as when the token is cancelled.
 */
public final class Context implements Invocable {
    public final Token token;
    public final ArrayList values = new ArrayList();
    public final ArrayList blocks = new ArrayList();

    public Context(Token token) {
        this.token = token;
    }

    /**
     * waiting is cleared before resuming because the resumed collector may run on synchronously
     * and park again in the same Block, and that new continuation must not be wiped.
     */
    public final void emit(Object obj) {
        this.values.add(obj);
        for (int i = 0; i < this.blocks.size(); i++) {
            Block block = (Block) this.blocks.get(i);
            Continuation waiting = block.waiting;
            if (waiting != null) {
                block.waiting = null;
                waiting.resumeWith(Unit.INSTANCE);
            }
        }
    }

    @Override
    public final Object invoke(Invoker invoker, Continuation continuation) {
        ContextContinuation contextContinuation;
        // A ContextContinuation whose flags carry the sign bit is a resumption: the bit is cleared
        // and its saved Block and step are reused. Any other continuation gets a fresh one.
        if (continuation instanceof ContextContinuation
                && (((ContextContinuation) continuation).suspendFlags & Integer.MIN_VALUE) != 0) {
            contextContinuation = (ContextContinuation) continuation;
            contextContinuation.suspendFlags -= Integer.MIN_VALUE;
        } else {
            contextContinuation = new ContextContinuation(this, continuation);
        }
        Object obj = contextContinuation.result;
        Block block;
        switch (contextContinuation.suspendFlags) {
            case 0:
                ResultKt.throwOnFailure(obj);
                block = new Block();
                this.blocks.add(block);
                break;
            // Flags 1 (suspended inside the step) and 2 (parked for emit) resume the same way:
            // restore the Block and the step, then loop.
            case 1:
            case 2:
                block = contextContinuation.state;
                invoker = contextContinuation.delegate;
                ResultKt.throwOnFailure(obj);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        contextContinuation.state = block;
        contextContinuation.delegate = invoker;
        while (true) {
            this.token.throwIfCancelled();
            if (block.index >= this.values.size()) {
                // Every value is handed on: wait until emit resumes this collector.
                block.waiting = contextContinuation;
                contextContinuation.suspendFlags = 2;
                return CoroutineSingletons.COROUTINE_SUSPENDED;
            }
            Object next = this.values.get(block.index++);
            contextContinuation.suspendFlags = 1;
            if (invoker.invoke(next, contextContinuation) == CoroutineSingletons.COROUTINE_SUSPENDED) {
                return CoroutineSingletons.COROUTINE_SUSPENDED;
            }
        }
    }
}
