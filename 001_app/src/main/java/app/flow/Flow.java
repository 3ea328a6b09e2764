/*
 * Combines the value, transform and consumer interfaces into one type.
 */
package app.flow;

public interface Flow extends ValueFlow, SuspendTransform, SuspendConsumer {

}
