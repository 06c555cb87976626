/*
 * A suspendable step that takes one value and the continuation to resume.
 */
package app.coroutines;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public interface Invoker {
    Object invoke(Object obj, ContinuationImpl continuationImpl);
}
