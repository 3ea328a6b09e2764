/*
 * A SuspendTransform that also exposes a current value readable without suspending.
 */
package app.flow;

public interface ValueFlow extends SuspendTransform {

    public abstract Object getValue();
}
