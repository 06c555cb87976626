/*
 * Collects only the last value: each value handed overwrites the holder's element, and the step
 * answers Unit without suspending. A holder never written keeps its starting value.
 */
package runtime;

import app.coroutines.Invoker;
import kotlin.Unit;
import kotlin.jvm.internal.Ref;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * A step that keeps each value it is handed in its holder, so the holder ends with the last one.
 */
public final class Step implements Invoker {
    public final Ref.ObjectRef holder;

    public Step(Ref.ObjectRef holder) {
        this.holder = holder;
    }

    @Override
    public final Object invoke(Object obj, ContinuationImpl continuationImpl) {
        this.holder.element = obj;
        return Unit.INSTANCE;
    }
}
