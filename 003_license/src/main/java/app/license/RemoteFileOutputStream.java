/*
 * Writes bytes to a file owned by another package by binding to that package's file output service
 * and forwarding each OutputStream call to the IDataService binder. The constructor resolves the
 * path with RemoteFileBridge and makes a reflective PackageManager call with this app's package
 * name and the provider package, rejecting negative results. It then binds and waits on lock until
 * RemoteConnection stores the binder, and finally calls open. Any failure in these steps unbinds
 * and throws FileNotFoundException. The write, flush and close methods turn RemoteException into
 * IOException, and close unbinds in every case.
 */
package app.license;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import jp.sysara.pandora.jotaplus.JotaTextEditor;

/**
 *  OutputStream that writes through a file output service bound
 *  in the package that provides the path.
 */
public class RemoteFileOutputStream extends OutputStream {

    /**
     * Assigned by initXorKey in the static block; with no initializer it keeps that value.
     */
    private static long xorKey;

    /**
     * Monitor for the handoff between the constructing thread and onServiceConnected.
     */
    Object lock;
    RemoteConnection connection ;
    private IDataService remote;
    /**
     * Becomes true only when a binder arrived and its open call returned true.
     */
    boolean ready = false;
    /**
     * Resolves paths to the package that provides them.
     */
    public RemoteFileBridge bridge;

    static {
        initXorKey();
    }

    /**
     * Binds to the file output service of the package providing the path
     * and waits for it to become ready.
     *
     * @param path Path to resolve.
     * @throws java.io.FileNotFoundException File not found
     */
    public RemoteFileOutputStream(String path) throws FileNotFoundException {
        super();
this.lock = new Object();
ready = false;
bridge = new RemoteFileBridge();

        // The path is split into a scheme, the path without its scheme, and the package registered
        // for that scheme, which is the one bound below.
        String scheme = bridge.getAuthority(path); //file
        String file = bridge.stripScheme(path);
        String dataPkg = bridge.lookupPackage(scheme);

        Intent intent = new Intent("jp.sysara.pandora.jota.file.output");
        // Set path
        intent.putExtra("jp.sysara.pandora.jota.file.FILE", file);

        intent.putExtra("ifversion", 4);

        intent.setPackage(dataPkg);

        PackageManager pm =  JotaTextEditor.sContext.getPackageManager();
        int granted;
        String  packageName= JotaTextEditor.sContext.getPackageName();
        try {
            // Calls a method, found by reflection, that takes two Strings on the PackageManager,
            // passing this package and the provider package, and casts the result to Integer.
            granted = ( (Integer) Class.forName(decodeString(new char[] {}, -198284241, new char[] {},
                    new char[] {}, '\0').intern()).getMethod(
                    decodeString(new char[] {}, -1559798400, new char[] {},
                    new char[] {}, '\ub07c').intern(),
                    String.class, String.class).invoke(pm, packageName, dataPkg));
        } catch (Throwable e) {
            // invoke wraps exceptions thrown by the target in InvocationTargetException, so
            // getCause passes on the underlying exception, rethrown unchecked.
            throw rethrow(e.getCause());
        }


        // A negative result fails before any binding is attempted.
        if( granted < 0 )
        {
            throw  new FileNotFoundException();
        }

        // Binding while holding lock means onServiceConnected cannot enter its block until wait
        // releases the lock, so its notify cannot be missed.
        synchronized( lock ) {
            this.connection = new RemoteConnection();
            if( !JotaTextEditor.sContext.bindService( intent, connection, Context.BIND_AUTO_CREATE ) ) {
                this.disconnect();
                throw new FileNotFoundException();
            }
            try
            {
                // Waits at most 60 seconds. A timeout or an interrupt simply continues, and a
                // still-null remote then fails the ready check.
                lock.wait( 60000L );
            }
            catch( InterruptedException x )
            {
            }

            try {
                // open is called only when a binder arrived; a RemoteException leaves ready false.
                ready = remote != null && remote.open();
            } catch (RemoteException ignored) {
            }
            if( this.ready == false )
            {
                this.disconnect();
                throw new FileNotFoundException();
            }
        }
    }

    /**
     * Decodes an encoded string with a key stream derived from the given state.
     */
    private static String decodeString(char[] data, int seed, char[] key, char[] state, char mask) {
        // Works on copies, so the arrays passed in are not changed. Each output char is the input
        // char XORed with the state entry at (i + 3) % 4, taken after KeyStream.advance, and with
        // the low 16 bits of xorKey.
        char[] stateCopy = state.clone();
        char[] keyCopy = key.clone();
        stateCopy[0] ^= mask;
        keyCopy[2] += (char) seed;
        char[] result = new char[data.length];
        for (int i = 0; i < data.length; i++) {
            KeyStream.advance(stateCopy, keyCopy, i);
            result[i] = (char) (data[i] ^ stateCopy[(i + 3) % 4] ^ xorKey);
        }
        return new String(result);
    }

    static void initXorKey() {
        xorKey = 1576026465558452259L;
    }

    @Override
    public void close() throws IOException {
        try {
            // A false result from the remote close becomes an IOException, and the finally block
            // unbinds on every path.
            if (remote.close()) {
            } else {
                throw new IOException();
            }
        } catch (RemoteException e) {
            throw new IOException();
        } finally {
            JotaTextEditor.sContext.unbindService(connection);
            connection = null;
        }
    }

    @Override
    public void flush() throws IOException {
        try {
            remote.flush();
        } catch (RemoteException e) {
            throw new IOException();
        }
    }

    @Override
    public void write(int oneByte) throws IOException {
        try {
            remote.write(oneByte);
        } catch (RemoteException e) {
            throw new IOException();
        }
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        try {
            remote.write(buffer);
        } catch (RemoteException e) {
            throw new IOException();
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        try {
            remote.write(buffer, offset, count);
        } catch (RemoteException e) {
            throw new IOException();
        }
    }

    /**
     * Disconnect.
     */
    public void disconnect() {
        // The null check makes repeated calls do nothing after the first unbind.
        if (connection != null) {

            JotaTextEditor.sContext.unbindService(connection);
            connection = null;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


    private class RemoteConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            synchronized( lock ) {
                // Stores the binder and wakes the constructor waiting on lock.
                remote = IDataService.Stub.asInterface( service );

                lock.notify();
            }
        }

        @Override
        public synchronized void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected.
            try {
                remote.close();
            } catch (RemoteException e) {
            }
            remote = null;
        }
    }
}
