/*
 * Drives the suspendable steps by hand. A SuspendingStep suspends on every value and keeps its
 * continuation, so each test resumes it with chosen answers. A Caller acts as the outermost
 * continuation and records the final result or failure. The tests check the order of handed
 * values, the answers that reach the caller, replay, cancellation and how failures travel.
 */
package app.coroutines;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import app.platform.MethodCall;
import buffers.Buffer;
import buffers.Pipe;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import org.junit.Test;
import runtime.Runner;
import support.Delegate;
import tokens.Token;
import transforms.Transformer;

public class SuspendableStepsTest {
    /** Suspends on each value it is handed, keeping the value and the continuation to resume. */
    static final class SuspendingStep implements Invoker {
        final List<Object> handed = new ArrayList<>();
        ContinuationImpl waiting;

        @Override
        public Object invoke(Object obj, ContinuationImpl continuationImpl) {
            handed.add(obj);
            waiting = continuationImpl;
            return CoroutineSingletons.COROUTINE_SUSPENDED;
        }

        /**
         * Each result resumes the continuation saved last; every resumption that hands another
         * value replaces waiting, so results are used one per handed value.
         */
        void resume(Object... results) {
            for (Object result : results) {
                waiting.resumeWith(result);
            }
        }
    }

    /** The caller's continuation: keeps what it was completed with. */
    static final class Caller implements Continuation<Object> {
        Object result = "not completed";

        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object obj) {
            result = obj;
        }

        /**
         * Rethrows when the result is a failure, so assertThrows can see exceptions that reached
         * the caller.
         */
        Object value() {
            ResultKt.throwOnFailure(result);
            return result;
        }
    }

    private final SuspendingStep step = new SuspendingStep();
    private final Caller caller = new Caller();

    @Test
    public void stageHandsEachValueInOrder() {
        // The first call suspends on a and returns COROUTINE_SUSPENDED; two resumes hand b and
        // then finish the Stage with Unit.
        assertSame(CoroutineSingletons.COROUTINE_SUSPENDED, new Stage(List.of("a", "b")).invoke(step, caller));
        step.resume(Unit.INSTANCE, Unit.INSTANCE);
        assertEquals(List.of("a", "b"), step.handed);
        assertSame(Unit.INSTANCE, caller.value());
    }

    @Test
    public void callAnswersWhatTransformerHandsOn() {
        SuspendingStep next = new SuspendingStep();
        MethodCall call = new MethodCall("lookup", null);
        // The call goes to the transform step, whose answer transformed goes to next, whose answer
        // answer becomes the call's answer.
        call.answerWith(new Transformer(step, next), caller);
        step.resume("transformed");
        next.resume("answer");
        assertEquals(List.of(call), step.handed);
        assertEquals(List.of("transformed"), next.handed);
        assertEquals("answer", caller.value());
    }

    @Test
    public void gateAnswersTheFold() {
        // The operation sees Pair(0, 1) and answers 1, then sees Pair(1, 2) and answers 3, so the
        // Gate answers 3.
        new Gate(new Stage(List.of(1, 2)), 0).invoke(step, caller);
        step.resume(1, 3);
        assertEquals(List.of(new Pair(0, 1), new Pair(1, 2)), step.handed);
        assertEquals(3, caller.value());
    }

    @Test
    public void resolverPutsTheAnswerIntoThePipe() {
        Buffer buffer = new Buffer();
        // The Resolver's resolve serves as the step, so lookup sees key and its answer value lands
        // in the buffer.
        new Stage(List.of("key")).invoke(new Resolver(step, new Pipe(buffer))::resolve, caller);
        step.resume("value");
        assertEquals(List.of("key"), step.handed);
        assertEquals(List.of("value"), buffer.values);
        assertSame(Unit.INSTANCE, caller.value());
    }

    @Test
    public void runStepsHandsEveryValueAndClearsAConsumedBuffer() {
        Buffer buffer = new Buffer();
        buffer.add("a");
        buffer.add("b");
        // Two resumes hand b and then complete, after which done set to true clears the buffer.
        Coroutines.runSteps(step, buffer, true, caller);
        step.resume(Unit.INSTANCE, Unit.INSTANCE);
        assertEquals(List.of("a", "b"), step.handed);
        assertEquals(List.of(), buffer.values);
        assertSame(Unit.INSTANCE, caller.value());
    }

    @Test
    public void collectResultAnswersTheLastValue() {
        // The Transformer maps a and b to A and B before the collector, so the last value kept is
        // B.
        Coroutines.collectResult((collector, continuation) -> new Stage(List.of("a", "b"))
                .invoke(new Transformer(step, collector), continuation), caller);
        step.resume("A", "B");
        assertEquals("B", caller.value());
    }

    @Test
    public void runnerAnswersADelegateThatReplaysWhatWasProduced() {
        new Runner().invoke((pipe, continuation) -> new Stage(List.of("a", "b"))
                .invoke(new Transformer(step, pipe), continuation), caller);
        step.resume("A", "B");
        Delegate delegate = (Delegate) caller.value();
        Buffer replayed = new Buffer();
        // Running the Delegate twice into the same buffer shows that the captured values are
        // replayed, not consumed.
        delegate.invoke(new Pipe(replayed), new Caller());
        delegate.invoke(new Pipe(replayed), new Caller());
        assertEquals(List.of("A", "B", "A", "B"), replayed.values);
    }

    @Test
    public void contextHandsEmittedValuesUntilCancelled() {
        Token token = new Token();
        Context context = new Context(token);
        context.emit("a");
        // a is already emitted, so invoke hands it at once; after the resume the collector parks,
        // and emitting b wakes it.
        context.invoke(step, caller);
        step.resume(Unit.INSTANCE);
        context.emit("b");
        step.resume(Unit.INSTANCE);
        token.cancel();
        // The cancelled token is checked when emitting c wakes the collector, so c is never handed
        // and the CancellationException reaches caller.
        context.emit("c");
        assertEquals(List.of("a", "b"), step.handed);
        assertThrows(CancellationException.class, caller::value);
    }

    @Test
    public void failuresReachTheCaller() {
        IllegalStateException resumed = new IllegalStateException("resumed");
        new Stage(List.of("a")).invoke(step, caller);
        step.resume(ResultKt.createFailure(resumed));
        assertSame(resumed, assertThrows(IllegalStateException.class, caller::value));

        Exception first = new Exception("first");
        Caller failed = new Caller();
        // The resumed failure is thrown inside handleFailure's try, so first is attached to it as
        // suppressed.
        Coroutines.handleFailure(new Stage(List.of("a")), step, first, failed);
        step.resume(ResultKt.createFailure(resumed));
        assertSame(resumed, assertThrows(IllegalStateException.class, failed::value));
        assertArrayEquals(new Throwable[]{first}, resumed.getSuppressed());

        // The last check expects a ThrowingInvoker built with first to throw that same exception
        // from invoke.
        assertSame(first, assertThrows(Exception.class, () -> new ThrowingInvoker(first).invoke(null, null)));
    }
}
