/*
 * Defines a one-method Binder interface that asks a licence service to check a long nonce. Stub
 * receives calls in the service, Proxy marshals them in the client, and asInterface chooses
 * between them. A client call writes the interface token and the long, transacts code 1, then
 * rethrows any exception the reply carries. The Stub checks the token, reads the long and calls
 * its own checkLicense.
 */
package jp.sysara.pandora.license;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILicense extends IInterface {

    /**
     * Interface token written into and enforced on each parcel, so both sides must use the same
     * string.
     */
    public static final String DESCRIPTOR = "jp.sysara.pandora.license.ILicense";

    /** Asks the licence service to answer for [nonce] (transaction 1). */
    public abstract void checkLicense(long nonce) throws RemoteException;

    /**
     * Default has no binder behind it, so asBinder returns null.
     */
    public abstract class Default implements ILicense {
        @Override
        public final IBinder asBinder() {
            return null;
        }
    }

    /**
     * Implement checkLicense in a subclass inside the service. The constructor registers this
     * object under DESCRIPTOR so same-process lookups return it directly.
     */
    public abstract class Stub extends Binder implements ILicense {

        static final int TRANSACTION_checkLicense = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The bound service's interface: the local Stub when in-process, else a Proxy. */
        public static ILicense asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from the same process yields the Stub itself, so calls skip parceling
            // entirely.
            if (local instanceof ILicense) {
                return (ILicense) local;
            }
            return new Proxy(binder);
        }

        @Override
        public final boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
                throws RemoteException {
            // Only codes 1 to 0xffffff must carry the interface token; codes outside that range
            // skip the check.
            if (i >= 1 && i <= 0xffffff) {
                parcel.enforceInterface(DESCRIPTOR);
            }
            switch (i) {
                // Replies with DESCRIPTOR alone, without running any method.
                case 1598968902: {
                    parcel1.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_checkLicense: {
                    checkLicense(parcel.readLong());
                    // Marks the reply as successful so the Proxy's readException returns without
                    // throwing.
                    parcel1.writeNoException();
                    return true;
                }
                default: {
                    // Other codes go to Binder's own handling.
                    return super.onTransact(i, parcel, parcel1, j);
                }

            }
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        /**
         * Client side of the interface, forwarding each call across the held binder.
         */
        public static class Proxy implements ILicense {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            @Override
            public void checkLicense(long nonce) throws RemoteException {
                // Both parcels come from the shared pool and are recycled in finally, even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(nonce);
                    // Flag 0 makes the call synchronous: it blocks until the service has replied.
                    remote.transact(TRANSACTION_checkLicense, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
