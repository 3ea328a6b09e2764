/*
 * Implements CoroutineHelpers by forwarding each call to a delegate held in an AtomicReference
 * that starts out null. Each method reads the reference once per call. Until a delegate is stored,
 * getStorage returns the shared EMPTY storage and both has-methods return false. The constructor
 * hands a TaggedCallback to the registry's whenAvailable.
 */
package app.provider;

import app.callbacks.TaggedCallback;
import app.components.OptionalDeferred;
import app.inject.Deferred;
import app.storage.StorageManager2;

import java.util.concurrent.atomic.AtomicReference;

public final class DeferredProvider implements CoroutineHelpers
{
    /**
     * Shared fallback that getStorage returns whenever no delegate is set; it is built with a null
     * argument.
     */
    public static final StorageManager2 EMPTY = new StorageManager2(null);
    public final AtomicReference delegate;
    public final Deferred registry;
    
    public DeferredProvider(final Deferred registry) {
        // The registry is cast to OptionalDeferred, so a registry of any other type throws
        // ClassCastException during construction.
        this.delegate = new AtomicReference(null);
        ((OptionalDeferred) (this.registry = registry)).whenAvailable(new TaggedCallback(this, 10));
    }
    
    @Override
    public final StorageManager2 getStorage(final String s) {
        final CoroutineHelpers coroutineHelpers = (CoroutineHelpers) this.delegate.get();
        StorageManager2 storageManager2;
        if (coroutineHelpers == null) {
            storageManager2 = DeferredProvider.EMPTY;
        }
        else {
            storageManager2 = coroutineHelpers.getStorage(s);
        }
        return storageManager2;
    }
    
    @Override
    public final boolean hasAnyStorage() {
        final CoroutineHelpers coroutineHelpers = (CoroutineHelpers) this.delegate.get();
        return coroutineHelpers != null && coroutineHelpers.hasAnyStorage();
    }
    
    @Override
    public final boolean hasStorageFor(final String str) {
        final CoroutineHelpers coroutineHelpers = (CoroutineHelpers) this.delegate.get();
        return coroutineHelpers != null && coroutineHelpers.hasStorageFor(str);
    }
}
