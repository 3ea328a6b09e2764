package app.license;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IChannel extends IInterface {

    int available();
    int read(byte[] ayBuf, int nOffset, int nLength);
    int read();
    int read(byte[] ayBuf);
    long skip(long nOffset) throws RemoteException;

    void close();
    void mark(int readLimit);
    boolean open();
    void reset() throws RemoteException;

    abstract class Stub extends Binder implements IChannel {
        private static int cursor = 0;
        private static int offset = 1;

        static void initKeys() {
            mask = 160;
        }

        private static int mask;

        public Stub() {
            attachInterface(this, decodeString(new char[]{}).intern());
        }

        /**
         * Shifts each of the 34 characters by the mask, rotates the buffer and
         * returns it reversed.
         */
        private static String decodeString(char[] chars) {
            int n = 81 + cursor;
            offset = n % 128;
            char[] cArray = new char[34];
            for (int c = 0; c < 34; ++c) {
                cArray[c] = (char)(chars[c] + 256);
                cArray[c] = (char)(cArray[c] - mask);
                int n3 = offset + 65;
                cursor = n3 % 128;
            }
            char[] cArrayCopy = new char[34];
            System.arraycopy(cArray, 0, cArrayCopy, 0, 34);
            System.arraycopy(cArrayCopy, 0, cArray, 16, 18);
            System.arraycopy(cArrayCopy, 18, cArray, 0, 16);
            n = cursor + 111;
            offset = n % 128;
            char[] cArray2 = new char[34];
            for (int c = 0; c < 34; ++c) {
                n = offset + 51;
                cursor = n % 128;
                boolean bl = n % 2 == 0;
                cArray2[c] = cArray[34 - c - 1];
                if (bl) {
                    n = cursor + 47;
                    offset = n % 128;
                }
            }
            return new String(cArray2);
        }

        static {
            Stub.initKeys();
        }

        public static IChannel asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(decodeString(new char[]{}).intern());
            if (iInterface == null) {
                return new Proxy(iBinder);
            }
            if (iInterface instanceof IChannel) {
                int n = offset + 63;
                cursor = n % 128;
                return (IChannel)iInterface;
            }
            return new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int n, Parcel parcel, Parcel parcel2, int n2) {
            try {
                switch (n) {
                    case 1: {
                        parcel.enforceInterface(decodeString(new char[]{}).intern());
                        boolean bl2 = this.open();
                        parcel2.writeNoException();
                        if (bl2) {
                            int n3 = offset + 123;
                            cursor = n3 % 128;
                            parcel2.writeInt(1);
                        } else {
                            int n3 = cursor + 59;
                            offset = n3 % 128;
                            parcel2.writeInt(0);
                        }
                        return true;
                    }
                    case 2: {
                        parcel.enforceInterface(decodeString(new char[]{}).intern());
                        int n4 = this.available();
                        parcel2.writeNoException();
                        parcel2.writeInt(n4);
                        return true;
                    }
                    case 3: {
                        parcel.enforceInterface(decodeString(new char[]{}).intern());
                        this.mark(parcel.readInt());
                        parcel2.writeNoException();
                        return true;
                    }
                    case 4: {
                        parcel.enforceInterface(decodeString(new char[]{}).intern());
                        int n5 = this.read();
                        parcel2.writeNoException();
                        parcel2.writeInt(n5);
                        return true;
                    }
                    case 5: {
                        parcel.enforceInterface(decodeString(new char[]{}).intern());
                        int n6 = parcel.readInt();
                        byte[] byArray;
                        if (n6 < 0) {
                            int n7 = offset + 107;
                            cursor = n7 % 128;
                            byArray = null;
                            n7 = cursor + 29;
                            offset = n7 % 128;
                        } else {
                            byArray = new byte[n6];
                            int n7 = offset + 109;
                            cursor = n7 % 128;
                        }
                        int n8 = this.read(byArray);
                        parcel2.writeNoException();
                        parcel2.writeInt(n8);
                        parcel2.writeByteArray(byArray);
                        return true;
                    }
                    case 6: {
                        parcel.enforceInterface(decodeString(new char[]{}).intern());
                        int n10 = parcel.readInt();
                        byte[] byArray;
                        if (n10 < 0) {
                            int n11 = cursor + 83;
                            offset = n11 % 128;
                            byArray = null;
                        } else {
                            byArray = new byte[n10];
                            int n11 = offset + 69;
                            cursor = n11 % 128;
                        }
                        int n9 = this.read(byArray, parcel.readInt(), parcel.readInt());
                        parcel2.writeNoException();
                        parcel2.writeInt(n9);
                        parcel2.writeByteArray(byArray);
                        return true;
                    }
                    case 7: {
                        parcel.enforceInterface(decodeString(new char[]{}).intern());
                        this.reset();
                        parcel2.writeNoException();
                        return true;
                    }
                    case 8: {
                        parcel.enforceInterface(decodeString(new char[]{}).intern());
                        long l = this.skip(parcel.readLong());
                        parcel2.writeNoException();
                        parcel2.writeLong(l);
                        return true;
                    }
                    case 9: {
                        parcel.enforceInterface(decodeString(new char[]{}).intern());
                        this.close();
                        parcel2.writeNoException();
                        return true;
                    }
                    case 1598968902: {
                        parcel2.writeString(decodeString(new char[]{}).intern());
                        return true;
                    }
                }
                return super.onTransact(n, parcel, parcel2, n2);
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable);
            }
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        private static class Proxy
                implements IChannel {
            private static char[] key = new char[0];
            private static int state = 0;
            private static int index = 1;
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            static void initKey() {
                key = new char[0];
            }

            static {
                Proxy.initKey();
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public int available() {
                try {
                    Parcel parcel = Parcel.obtain();
                    Parcel parcel2 = Parcel.obtain();
                    int n = 0;
                    try {
                        parcel.writeInterfaceToken(Proxy.decodeDescriptor(new byte[0], new int[0]).intern());
                        this.remote.transact(2, parcel, parcel2, 0);
                        parcel2.readException();
                        n = parcel2.readInt();
                    }
                    finally {
                        parcel2.recycle();
                        parcel.recycle();
                    }
                    int n2 = index + 107;
                    state = n2 % 128;
                    return n;
                } catch (Throwable throwable) {
                    throw sneakyThrow(throwable);
                }
            }

            @Override
            public int read(byte[] byArray, int n, int n2) {
                try {
                    Parcel parcel = Parcel.obtain();
                    Parcel parcel2 = Parcel.obtain();
                    int n3 = 0;
                    try {
                        int n4;
                        parcel.writeInterfaceToken(Proxy.decodeDescriptor(new byte[0], new int[0]).intern());
                        boolean bl = byArray == null;
                        if (!bl) {
                            parcel.writeInt(byArray.length);
                            n4 = state + 17;
                            index = n4 % 128;
                        } else {
                            parcel.writeInt(-1);
                        }
                        parcel.writeInt(n);
                        parcel.writeInt(n2);
                        this.remote.transact(6, parcel, parcel2, 0);
                        parcel2.readException();
                        n4 = parcel2.readInt();
                        parcel2.readByteArray(byArray);
                        n3 = n4;
                    }
                    finally {
                        parcel2.recycle();
                        parcel.recycle();
                    }
                    return n3;
                } catch (Throwable throwable) {
                    throw sneakyThrow(throwable);
                }
            }

            @Override
            public int read() {
                try {
                    Parcel parcel = Parcel.obtain();
                    Parcel parcel2 = Parcel.obtain();
                    int n = 0;
                    try {
                        parcel.writeInterfaceToken(Proxy.decodeDescriptor(new byte[0], new int[0]).intern());
                        this.remote.transact(4, parcel, parcel2, 0);
                        parcel2.readException();
                        n = parcel2.readInt();
                    }
                    finally {
                        parcel2.recycle();
                        parcel.recycle();
                    }
                    int n2 = index + 93;
                    state = n2 % 128;
                    return n;
                } catch (Throwable throwable) {
                    throw sneakyThrow(throwable);
                }
            }

            @Override
            public int read(byte[] byArray) {
                try {
                    Parcel parcel = Parcel.obtain();
                    Parcel parcel2 = Parcel.obtain();
                    int n = 0;
                    try {
                        int n2;
                        parcel.writeInterfaceToken(Proxy.decodeDescriptor(new byte[0], new int[0]).intern());
                        boolean bl = byArray == null;
                        if (!bl) {
                            parcel.writeInt(byArray.length);
                        } else {
                            n2 = state + 3;
                            index = n2 % 128;
                            parcel.writeInt(-1);
                            int n3 = state + 111;
                            index = n3 % 128;
                        }
                        this.remote.transact(5, parcel, parcel2, 0);
                        parcel2.readException();
                        n2 = parcel2.readInt();
                        parcel2.readByteArray(byArray);
                        n = n2;
                    }
                    finally {
                        parcel2.recycle();
                        parcel.recycle();
                    }
                    return n;
                } catch (Throwable throwable) {
                    throw sneakyThrow(throwable);
                }
            }

            @Override
            public long skip(long l) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                long l2;
                try {
                    parcel.writeInterfaceToken(Proxy.decodeDescriptor(new byte[0], new int[0]).intern());
                    parcel.writeLong(l);
                    this.remote.transact(8, parcel, parcel2, 0);
                    parcel2.readException();
                    l2 = parcel2.readLong();
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
                int n = index + 21;
                state = n % 128;
                return l2;
            }

            @Override
            public void close() {
                try {
                    Parcel parcel = Parcel.obtain();
                    Parcel parcel2 = Parcel.obtain();
                    try {
                        parcel.writeInterfaceToken(Proxy.decodeDescriptor(new byte[0], new int[0]).intern());
                        this.remote.transact(9, parcel, parcel2, 0);
                        parcel2.readException();
                    }
                    finally {
                        parcel2.recycle();
                        parcel.recycle();
                    }
                } catch (Throwable throwable) {
                    throw sneakyThrow(throwable);
                }
            }

            @Override
            public void mark(int n) {
                try {
                    Parcel parcel = Parcel.obtain();
                    Parcel parcel2 = Parcel.obtain();
                    try {
                        parcel.writeInterfaceToken(Proxy.decodeDescriptor(new byte[0], new int[0]).intern());
                        parcel.writeInt(n);
                        this.remote.transact(3, parcel, parcel2, 0);
                        parcel2.readException();
                    }
                    finally {
                        parcel2.recycle();
                        parcel.recycle();
                    }
                } catch (Throwable throwable) {
                    throw sneakyThrow(throwable);
                }
            }

            @Override
            public boolean open() {
                try {
                    Parcel parcel = Parcel.obtain();
                    Parcel parcel2 = Parcel.obtain();
                    boolean bl;
                    try {
                        parcel.writeInterfaceToken(Proxy.decodeDescriptor(new byte[0], new int[0]).intern());
                        this.remote.transact(1, parcel, parcel2, 0);
                        parcel2.readException();
                        bl = 0 != parcel2.readInt();
                        if (bl) {
                            int n = state + 121;
                            index = n % 128;
                        }
                    }
                    finally {
                        parcel2.recycle();
                        parcel.recycle();
                    }
                    return bl;
                } catch (Throwable throwable) {
                    throw sneakyThrow(throwable);
                }
            }

            @Override
            public void reset() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(Proxy.decodeDescriptor(new byte[0], new int[0]).intern());
                    this.remote.transact(7, parcel, parcel2, 0);
                    parcel2.readException();
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Takes a slice of the key, chains each character with the previous
             * result, rotates and reverses it, then subtracts the given shift.
             */
            private static String decodeDescriptor(byte[] byArray, int[] nArray) {
                int n = nArray[0];
                int n2 = nArray[1];
                int n3 = nArray[2];
                int n4 = nArray[3];
                char[] cArray = new char[n2];
                System.arraycopy(key, n, cArray, 0, n2);
                int n5 = index + 109;
                state = n5 % 128;
                char[] cArray2 = new char[n2];
                char c = '\u0000';
                for (int n6 = 0; n6 < n2; ++n6) {
                    if (byArray[n6] == 1) {
                        n5 = state + 119;
                        index = n5 % 128;
                        cArray2[n6] = (char)((cArray[n6] << 1) + 1 - c);
                        n5 = state + 121;
                        index = n5 % 128;
                    } else {
                        cArray2[n6] = (char)((cArray[n6] << 1) - c);
                        n5 = state + 103;
                        index = n5 % 128;
                        if (n5 % 2 == 0) {
                            c = cArray2[n6];
                            continue;
                        }
                    }
                    c = cArray2[n6];
                    n5 = state + 11;
                    index = n5 % 128;
                }
                if (n4 > 0) {
                    n5 = index + 79;
                    state = n5 % 128;
                    char[] cArray3 = new char[n2];
                    System.arraycopy(cArray2, 0, cArray3, 0, n2);
                    System.arraycopy(cArray3, 0, cArray2, n2 - n4, n4);
                    System.arraycopy(cArray3, n4, cArray2, 0, n2 - n4);
                }
                char[] cArray4 = new char[n2];
                n5 = state + 39;
                index = n5 % 128;
                for (int n7 = 0; n7 < n2; ++n7) {
                    cArray4[n7] = cArray2[n2 - n7 - 1];
                }
                if (n3 > 0) {
                    n5 = state + 89;
                    index = n5 % 128;
                    for (int n7 = 0; n7 < n2; ++n7) {
                        cArray4[n7] = (char)(cArray4[n7] - nArray[2]);
                        n5 = state + 95;
                        index = n5 % 128;
                    }
                }
                return new String(cArray4);
            }

            // Rethrows a checked exception without declaring it.
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
    }
}
