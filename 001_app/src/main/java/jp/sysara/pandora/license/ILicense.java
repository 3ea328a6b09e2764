package jp.sysara.pandora.license;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface with one call; both sides must use the same descriptor.
 */
public interface ILicense extends IInterface {

    public static final String DESCRIPTOR = "jp.sysara.pandora.license.ILicense";

    public abstract void checkLicense();

    /**
     * Default and Proxy have no binder behind them, so asBinder returns null.
     */
    public abstract class Default implements ILicense {
        @Override
        public final IBinder asBinder() {
            return null;
        }
    }

    public abstract class Stub extends Binder implements ILicense {

        static final int TRANSACTION_checkLicense = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public final boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
                throws RemoteException {
            // Only user transaction codes, 1 to 0xffffff, must carry the interface token.
            if (i >= 1 && i <= 0xffffff) {
                parcel.enforceInterface(DESCRIPTOR);
            }
            switch (i) {
                // IBinder.INTERFACE_TRANSACTION: answers with the descriptor and needs no token.
                case 1598968902: {
                    parcel1.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_checkLicense: {
                    // The argument is read but not passed on
                    parcel.readLong();
                    checkLicense();
                    parcel1.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(i, parcel, parcel1, j);
                }

            }
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        public static abstract class Proxy implements ILicense {
            @Override
            public final IBinder asBinder() {
                return null;
            }
        }
    }
}
