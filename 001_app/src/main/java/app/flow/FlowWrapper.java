/*
 * Wraps a SlotStateHolder as a plain ValueFlow and SuspendTransform. Both transform and getValue
 * forward unchanged to the wrapped source.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public final class FlowWrapper implements ValueFlow, SuspendTransform {

    public final ValueFlow source;

    public FlowWrapper(SlotStateHolder source) {
        this.source = source;
    }

    @Override
    public final Object transform(SuspendConsumer suspendconsumer, Continuation continuation) {
        return source.transform(suspendconsumer, continuation);
    }

    @Override
    public Object getValue() {
        return source.getValue();
    }
}
