/*
 * Bridges an editor to file services in other apps, addressing remote files as "authority:path",
 * where the authority is a provider name from ProviderTable. The name selects an app package,
 * connect binds to that package's service and waits for the callback to register the connection in
 * a shared map, and findConnection reuses or rebuilds that entry before each file operation.
 * Operations split the path, pass the part after the colon to the remote service, and turn any
 * exception into false, null or zero. The name and path helpers work on plain strings without any
 * connection.
 */
package app.remote;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;

import java.util.concurrent.ConcurrentHashMap;

import jp.sysara.pandora.jotaplus.JotaTextEditor;

public class RemoteFileBridge {

	/**
	 * One bound service per provider name; the key string doubles as the monitor that connect
	 * waits on.
	 */
	private class ProviderConnection implements ServiceConnection {
		String key;
		RemoteService2 service = null;

		public ProviderConnection(String key) {
			this.key = key;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			synchronized (this.key) {
				// Setting the service and registering in the map inside the key's monitor means a
				// woken waiter in connect already sees the entry.
				this.service = RemoteService2.RemoteServiceStub.asInterface(binder);
				RemoteFileBridge.this.connections.put(this.key, this);
				// The key is the same object connect passed in and waits on, so this notify ends
				// that wait early.
				this.key.notify();
			}
		}

		@Override
		public synchronized void onServiceDisconnected(ComponentName name) {
			this.service = null;
			// Removing the entry makes the next findConnection bind again instead of reusing a
			// dead service.
			RemoteFileBridge.this.connections.remove(this.key);
		}

		public RemoteService2 getService() {
			return this.service;
		}
	}

	/**
	 * Taken from the platform's file.separator property, falling back to '/' when it is unset.
	 */
	private static final char   separatorChar = System.getProperty("file.separator", "/").charAt(0);
	private static final String separator      = String.valueOf(RemoteFileBridge.separatorChar);

	/**
	 * Maps a provider name to its live connection; filled only by onServiceConnected and emptied
	 * by disconnects or stale-entry cleanup.
	 */
	private ConcurrentHashMap<String, ProviderConnection>		connections	= new ConcurrentHashMap<String, ProviderConnection>();

	public RemoteFileBridge() {
	}

	/**
	 * Starts the provider's login screen with request code 100, unless the reflective
	 * package-manager check returns a negative result for the two package names.
	 */
	public void login(Activity context, String key, boolean flag) throws Throwable {
		try {
			String packageName = packageFor(key);

			Intent intent = new Intent("jp.sysara.pandora.jota.plus.file.LOGIN");
			intent.putExtra("login", flag);
			intent.putExtra("ifversion", 4);
			intent.setPackage(packageName);

			PackageManager pm = context.getPackageManager();
			String contextName = context.getPackageName();
			boolean b;
			try {
				b = ((Integer)Class.forName(decodeString(new byte[]{}).intern()).getMethod(decodeString(new byte[]{}).intern(), new Class[] { String.class, String.class }).invoke(pm, new Object[] { contextName, packageName }) < 0);
			} catch (Throwable e) {
				// The reflective call wraps the real failure, so its cause is rethrown; exceptions
				// end up in the outer catch and are dropped.
				throw e.getCause();
			}
			if (b) {
				return;
			}

			context.startActivityForResult(intent, 100);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true only if the service connected within ten seconds of a successful bind.
	 */
	public boolean connect(String key) {
		String packageName = packageFor(key);

		Intent intent = new Intent("jp.sysara.pandora.jota.file.directory");
		intent.setPackage(packageName);
		intent.putExtra("ifversion", 4);

		PackageManager pm = JotaTextEditor.sContext.getPackageManager();
		String contextName = JotaTextEditor.sContext.getPackageName();
		boolean b;
		try {
			b = ((Integer)Class.forName(decodeString(new byte[]{}).intern()).getMethod(decodeString(new byte[]{}).intern(), new Class[] { String.class, String.class }).invoke(pm, new Object[] { contextName, packageName }) < 0);
		} catch (Throwable e) {
			// Passes on the cause of the reflective failure as an unchecked throw, since connect
			// declares none.
			throw sneakyThrow(e.getCause());
		}
		if (b) {
			return false;
		}

		synchronized(key) {
			ProviderConnection connection = new ProviderConnection(key);
			boolean bound = JotaTextEditor.sContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
			if (!bound) {
				return false;
			}

			try {
				// wait releases the key's monitor so onServiceConnected can enter it; an interrupt
				// is ignored and the map is checked anyway.
				key.wait(10000);
			} catch (InterruptedException e) {
			}
			if (this.connections.get(key) == null) {
				// On timeout the binding is dropped so a late callback does not linger unused.
				JotaTextEditor.sContext.unbindService(connection);
			}
			return this.connections.get(key) != null;
		}
	}

	/**
	 * For "box:/a/b" this gives "box"; a null path or one without a colon gives "", the local
	 * authority.
	 */
	public String authorityOf(String path) {
		if (path == null) {
			return "";
		}

		int pos = path.indexOf(':');
		if (pos == -1) {
			return "";
		}
		else {
			return path.substring(0, pos);
		}
	}

	public boolean delete(String path) {
		String key = authorityOf(path);

		ProviderConnection connection = findConnection(key);
		if (connection != null) {
			RemoteService2 remote = connection.getService();
			try {
				return remote.delete(pathPart(path));
			}
			catch (Exception e) {
			}
		}

		return false;
	}

	/**
	 * A cached entry whose service is null is discarded and a fresh connection is attempted, so
	 * callers get either a usable connection or null.
	 */
	public ProviderConnection findConnection(String key) {
		ProviderConnection connection = this.connections.get(key);
		if (connection != null) {
			if (connection.service != null) {
				return connection;
			} else {
				this.connections.remove(key);
				connection = null;
			}
		}
		if (connect(key)) {
			connection = this.connections.get(key);
		}

		return connection;
	}

	public String getSeparator() {
		return separator;
	}

	public boolean ping(String key) {
		ProviderConnection connection = findConnection(key);
		if (connection != null) {
			RemoteService2 remote = connection.getService();
			try {
				return remote.ping();
			}
			catch (Exception e) {
			}
		}
		return false;
	}

	public int entryCount() {
		return ProviderTable.names.length;
	}

	public String keyAt(int index) {
		return ProviderTable.keys[index];
	}

	public String labelAt(int index) {
		return ProviderTable.labels[index];
	}

	public String nameAt(int index) {
		return ProviderTable.names[index];
	}

	/**
	 * An unknown name falls back to index 0 rather than -1, so the first table entry is chosen.
	 */
	public int indexOfName(String name) {
		for (int pos = 0; pos < ProviderTable.names.length; pos++) {
			if (ProviderTable.names[pos].equals(name)) {
				return pos;
			}
		}
		return 0;
	}
	public String packageAt(int index) {
		return ProviderTable.packages[index];
	}

	/**
	 * Returns null when the name is not in the table, which connect and login then use as the
	 * intent package.
	 */
	public String packageFor(String name) {
		for (int pos = 0; pos < ProviderTable.names.length; pos++) {
			if (name.equals(ProviderTable.names[pos])) {
				return ProviderTable.packages[pos];
			}
		}
		return null;
	}

	public int tableAt(int index) {
		return ProviderTable.tables[index];
	}

	public int versionAt(int index) {
		return ProviderTable.versions[index];
	}

	public int flagAt(int index) {
		return ProviderTable.flags[index];
	}

	public String[] list(String path) {
		String key = authorityOf(path);
		ProviderConnection connection = findConnection(key);
		if (connection != null) {
			RemoteService2 remote = connection.getService();
			try {
				final String[] names = remote.list(pathPart(path));
				// Prepend Key.
				if ("".equals(key)) {
					return names;
				} else {
					String paths[] = new String[names.length];
					for (int i = 0; i < paths.length; i++) {
						// Names come back relative, so the authority is put back in front: key
						// "box" and "x.txt" give "box:x.txt".
						paths[i] = key + ':' + names[i];
					}
					return paths;
				}
			}
			catch (Exception e) {
			}
		}
		return null;
	}

	public String nameOf(final Context context, String path) {
		// Content URIs have no usable separator structure, so the display name is asked of the
		// content resolver instead.
		if (path.startsWith("content")) {
			return queryDisplayName(context, path);
		}
		else {
			int index = path.lastIndexOf(RemoteFileBridge.separator);
			if (index < 0) {
				return path;
			}
			else {
				return path.substring(index + 1, path.length());
			}
		}
	}

	/**
	 * With '/' as separator, "box:/a/b" gives "box:/a", "box:/a" keeps its root as "box:/",
	 * "box:a" gives "box:", and a path ending in '/' or with no separator and no prefix gives
	 * null.
	 */
	public String parentOf(String path) {
		int pathLen = path.length();
		int prefix = 0;
		// On a backslash platform a drive letter like "C:" counts as the prefix.
		if (separatorChar == '\\' && pathLen > 2 && path.charAt(1) == ':') {
			prefix = 2;
		}
		else {
			int urlPrefix = path.indexOf(':');
			if (urlPrefix > 0) {
				prefix = urlPrefix + 1;
			}
		}

		int index = path.lastIndexOf(separatorChar);
		if (index == -1 && prefix > 0 && prefix < pathLen) {
			index = prefix;
		}

		if (index == -1 || path.charAt(pathLen - 1) == separatorChar) {
			return null;
		}
		// When the only separator sits right after the prefix, it is the root and stays in the
		// result.
		if (path.indexOf(separatorChar) == index && path.charAt(prefix) == separatorChar) {
			return path.substring(0, index + 1);
		}
		else {
			return path.substring(0, index);
		}
	}

	public long sizeOf(String path) {
		// Content URIs are not served by these providers, so they report zero without connecting.
		if (path.startsWith("content://")) {
			return 0;
		}

		String key = authorityOf(path);
		long size = 0;

		ProviderConnection connection = findConnection(key);
		if (connection != null) {
			RemoteService2 remote = connection.getService();
			try {
				size = remote.lastModified(pathPart(path));
			}
			catch (Exception e) {
			}
		}

		return size;
	}

	/**
	 * The empty authority stands for local files, rooted at external storage; any other gives
	 * "name:/".
	 */
	public String rootOf(String authority) {
		if ("".equals(authority)) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		else {
			return authority + ':' + '/';
		}
	}

	/**
	 * Everything after the first colon, so "box:/a:b" gives "/a:b"; a path without a colon is
	 * returned whole.
	 */
	public String pathPart(String path) {
		int pos = path.indexOf(':');
		if (pos == -1) {
			return path;
		}
		else {
			return path.substring(pos + 1);
		}
	}

	public boolean copy(String src, String dst) {
		String authority = authorityOf(src);
		// A copy across providers is refused, since one remote service handles both ends.
		if (!authority.equals(authorityOf(dst))) {
			// Source and destination belong to different providers
			return false;
		}

		ProviderConnection connection = findConnection(authority);
		if (connection != null) {
			RemoteService2 remote = connection.getService();
			try {
				return remote.copy(pathPart(src), pathPart(dst));
			}
			catch (Exception e) {
			}
		}

		return false;
	}

	private static String queryDisplayName(final Context context, final String uri) {
		try {
			Uri requestUri = Uri.parse(uri);
			Cursor cursor = context.getContentResolver().query(requestUri, null, null, null, null);
			String ret = null;
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						// Reads only the first row; a missing cursor or empty result leaves null.
						ret = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
					}
				} finally {
					cursor.close();
				}
			}
			return ret;
		}
		catch (Exception e) {
			// Any failure in parsing or querying yields this placeholder instead of an exception.
			return "----";
		}
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast is erased at run time, so any throwable, checked ones included,
		// leaves here unchanged; the declared return type only lets callers write "throw
		// sneakyThrow(...)".
		throw (T) thrown;
	}

	private static int mask;
	private static boolean initialized;
	private static boolean ready;
	private static char[] emptyChars;
	private static int counter;
	private static int index;

	static {
	        initStatics();
	        counter = 0;
	        index = 1;
	        System.getProperty("path.separator", ":");
	    }
	    static void initStatics() {
	        ready = (initialized = true);
	        emptyChars = new char[]{};
	        mask = 255;
	    }
	    // Decodes a string: the bytes are read in reverse order as indices
	    // (offset by 127) into the char table, each result shifted down by mask.
	    private static String decodeString(byte[] data) {
	        char[] chars = emptyChars;
	        int mask = RemoteFileBridge.mask;
	        if (!ready) {
	            // Never taken: initStatics() sets both flags.
	            if (initialized) {
	                counter = (index + 117) % 128;
	            }
	            throw new NullPointerException();
	        }
	        int length = data.length;
	        char[] decoded = new char[length];
	        for (int v = 0; v < length; v++) {
	            decoded[v] = (char) (chars[data[length - 1 - v] + 127] - mask);
	        }
	        return new String(decoded);
	    }
}
