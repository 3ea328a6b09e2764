/*
 * Pushes values into a given SuspendConsumer, suspending through the passed continuation.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public interface SuspendTransform {

    public abstract Object transform(SuspendConsumer suspendconsumer, Continuation continuation);
}
