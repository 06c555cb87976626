/*
 * An Invoker that ignores its arguments and throws the Throwable it was built with, checked or
 * unchecked, each time it is invoked.
 */
package app.coroutines;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ThrowingInvoker implements Invoker {
    public final Throwable exception;

    public ThrowingInvoker(Throwable th) {
        this.exception = th;
    }

    @Override
    public final Object invoke(Object obj, ContinuationImpl continuationImpl) {
        // sneakyThrow always throws, so this throw is never reached; it only lets the method end
        // without a return.
        throw sneakyThrow(this.exception);
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
