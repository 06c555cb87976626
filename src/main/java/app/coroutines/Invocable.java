/*
 * A single suspendable operation that takes an Invoker and the caller's continuation.
 */
package app.coroutines;

import kotlin.coroutines.Continuation;

public interface Invocable {
    Object invoke(Invoker invoker, Continuation continuation);
}
