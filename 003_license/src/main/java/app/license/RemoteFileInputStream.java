/*
 * Reads a file served by another app, by binding to that app's service and forwarding each
 * InputStream call to the returned IChannel binder. The constructor splits the path through
 * RemoteFileBridge, makes a reflective PackageManager call with this and the target package,
 * binds, then waits on lock until onServiceConnected sets remote. Reads, skip, mark and reset only
 * work after the constructor returns, and close or unbind release the binding. Constructor
 * failures are rethrown unchanged through sneakyThrow, so checked throwables escape even where
 * undeclared.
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
import java.io.InputStream;

import jp.sysara.pandora.jotaplus.JotaTextEditor;

public class RemoteFileInputStream extends InputStream {
    /**
     * Null means nothing is bound; unbind relies on this so a second call does nothing.
     */
    ServiceBinding connection;
    /**
     * True only after remote reported a successful open inside the constructor.
     */
    boolean bound;
    /**
     * Monitor shared with onServiceConnected: the constructor waits on it and the callback
     * notifies it after setting remote.
     */
    Object lock;

    private class ServiceBinding implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Needs lock to call notify; the constructor's wait releases lock, so this block can
            // run while the constructor is blocked.
            synchronized (lock) {
                remote = IChannel.Stub.asInterface(service);
                lock.notify();
            }
        }

        @Override
        public synchronized void onServiceDisconnected(ComponentName name) {
            // A RemoteException from close is swallowed so that remote is still cleared.
            try {
                remote.close();
            } catch (RemoteException remoteException) {
            }
            remote = null;
        }
    }

    public void unbind() {
        if (connection != null) {
            JotaTextEditor.sContext.unbindService(connection);
            connection = null;
        }
    }

    /**
     * Binder proxy set by onServiceConnected; stays null if the service never connects during the
     * wait.
     */
    private IChannel remote;
    public RemoteFileBridge resolver;

    public RemoteFileInputStream(String path) throws FileNotFoundException {
        super();
        try {
            lock = new Object();

            bound = false;
            resolver = new RemoteFileBridge();
            // The authority is taken from the original path before path is replaced by its
            // stripped form.
            String authority = resolver.getAuthority(path);
            path = resolver.stripScheme(path);
            String targetPkg = resolver.lookupPackage(authority);
            // The intent carries the stripped path and an interface version, and setPackage limits
            // it to the resolved package.
            Intent intent = new Intent("jp.sysara.pandora.jota.file.input");
            intent.putExtra("jp.sysara.pandora.jota.file.FILE", path);
            intent.putExtra("ifversion", 4);
            intent.setPackage(targetPkg);

            PackageManager pm = JotaTextEditor.sContext.getPackageManager();
            String myPkg = JotaTextEditor.sContext.getPackageName();
            int ver;
            try {
                // Reflective PackageManager call given this package's name and the target's; the
                // int it returns gates binding.
                ver = (Integer) Class.forName(decodeString(new char[]{}).intern()).getMethod(decodeString(new char[]{}).intern(), new Class[]{String.class, String.class}).invoke(pm, new Object[]{myPkg, (Object) targetPkg});
            } catch (Throwable e) {
                // Rethrows the wrapped cause, so an exception from the invoked method propagates
                // instead of its reflective wrapper.
                throw e.getCause();
            }
            if (ver < 0) {
                throw new FileNotFoundException();
            }

            // Taking lock before bindService means onServiceConnected cannot notify before wait
            // begins, so the wakeup is not lost.
            synchronized (lock) {
                connection = new ServiceBinding();
                if (!JotaTextEditor.sContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                    unbind();
                    throw new FileNotFoundException();
                }

                try {
                    // Waits at most 60000 ms; a timeout or interrupt falls through with remote
                    // possibly null, which the check below handles.
                    lock.wait(60000L);
                } catch (InterruptedException e) {
                }

                try {
                    // A RemoteException leaves bound false, the same as a null remote or a false
                    // open().
                    bound = remote != null && remote.open();
                } catch (RemoteException e) {
                }

                if (!bound) {
                    // Releases the binding before failing, so a refused open does not keep the
                    // service bound.
                    unbind();
                    throw new FileNotFoundException();
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Each forwarding method turns a RemoteException into a bare IOException without the original
     * cause.
     */
    @Override
    public int available() throws IOException {
        try {
            return remote.available();
        } catch (RemoteException e) {
            throw new IOException();
        }
    }

    @Override
    public void close() throws IOException {
        // If remote.close fails, unbind still releases the binding before the IOException.
        try {
            remote.close();
            JotaTextEditor.sContext.unbindService(connection);
            connection = null;
        } catch (RemoteException e) {
            unbind();
            throw new IOException();
        }
    }

    @Override
    public void mark(int readlimit) {
        // mark cannot throw IOException, so remote failures are ignored here.
        try {
            remote.mark(readlimit);
        } catch (RemoteException e) {
        }
    }

    @Override
    public boolean markSupported() {
        // Reports support regardless of the remote side, which decides whether reset succeeds.
        return true;
    }

    @Override
    public int read() throws IOException {
        try {
            return remote.read();
        } catch (RemoteException e) {
            throw new IOException();
        }
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        try {
            return remote.read(buffer);
        } catch (RemoteException e) {
            throw new IOException();
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length)
            throws IOException {
        try {
            return remote.read(buffer, offset, length);
        } catch (RemoteException e) {
            throw new IOException();
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        try {
            remote.reset();
        } catch (RemoteException e) {
            throw new IOException();
        }
    }

    @Override
    public long skip(long byteCount) throws IOException {
        try {
            return remote.skip(byteCount);
        } catch (RemoteException e) {
            throw new IOException();
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so any Throwable passes; the RuntimeException return type lets
        // callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

    private static long xorKey;
    private static int decodeIndex;
    private static int decodeCounter;

    static void initXorKey() {
        xorKey = -7688985115395818158L;
    }

    // The first char is the key; each following char is XORed with its position times the key and with xorKey.
    private static String decodeString(char[] keys) {
        // The result is one char shorter than keys.
        char first = keys[0];
        char[] decoded = new char[keys.length - 1];
        decodeCounter = (decodeIndex + 49) % 128;
        for (int i = 1; i < keys.length; i++) {
            // The long XOR result is narrowed to char, so only xorKey's low 16 bits reach the
            // output.
            decoded[i - 1] = (char) ((i * first) ^ keys[i] ^ xorKey);
            decodeIndex = (decodeCounter + 105) % 128;
        }
        return new String(decoded);
    }

    static {
        // Runs at class load, so xorKey is set before any decodeString call.
        initXorKey();
        decodeIndex = 0;
        decodeCounter = 1;
    }
}
