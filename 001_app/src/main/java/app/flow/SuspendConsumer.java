/*
 * Suspending callback that receives one value per call along with a Kotlin continuation.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public interface SuspendConsumer {

    public abstract Object accept(Object obj, Continuation continuation);

}
