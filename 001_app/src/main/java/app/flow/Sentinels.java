/*
 * Exposes the EmptyHolder and PendingHolder singletons as static fields for shared use.
 */
package app.flow;

public abstract class Sentinels {

    public static final EmptyHolder emptyHolder = EmptyHolder.INSTANCE;
    public static final PendingHolder pendingHolder = PendingHolder.INSTANCE;

}
