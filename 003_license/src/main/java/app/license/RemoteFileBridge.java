/*
 * Maps paths of the form authority:rest onto remote file services reached through bound Android
 * services, and adds pure path-string helpers. getConnection turns a path's authority into a live
 * ServiceLink, binding on demand through connectService. Each file operation then strips the
 * authority and calls the IRegistry provider with the remainder. Live links sit in the shared
 * connections map: the bind callback fills it, and a disconnect or a stale entry empties it.
 * Provider failures are swallowed, so these calls return null, 0 or false instead of throwing. The
 * lookup methods read parallel FileTables arrays by index.
 */
package app.license;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import jp.sysara.pandora.jotaplus.JotaTextEditor;

public class RemoteFileBridge {

    /**
     * Separator between the authority and the relative path; only its first occurrence counts.
     */
    private static final String SCHEME = ":";
    /**
     * Interface version sent as the ifversion extra in both the service bind and the login intent.
     */
    private static final int FALLBACK_VERSION = 4;

    // key for the encoded reflection names
    private static long cipherKey;

    static {
        initCipherKey();
    }

    /**
     * Sets the key that decode uses; the static block runs this once when the class loads.
     */
    static void initCipherKey() {
        cipherKey = 5994914424069102559L;
    }

    // the first four chars are the mask, the rest is the text
    private static String decode(final char[] encoded) {
        // CharCipher scrambles the whole array first. Each text char after the four-char mask is
        // then XORed with the mask char at i mod 4 and with its offset times the key, and the
        // result is truncated to a char.
        final char[] chars = CharCipher.transform(cipherKey, encoded);
        for (int i = 4; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ chars[i % 4] ^ (i - 4) * cipherKey);
        }
        return new String(chars, 4, chars.length - 4);
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast is unchecked and erased, so the throwable leaves as it is. The RuntimeException
        // return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    /**
     * Connection callback for one authority. Its key string is also the lock and wait object that
     * connectService blocks on.
     */
    private class ServiceLink implements ServiceConnection{

        String key;

        public ServiceLink(String key){
            this.key = key;
        }

        IRegistry provider = null;

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Storing the link and notifying while holding the authority's lock wakes
            // connectService, which waits on the same object after bindService.
            synchronized ( key) {
                provider = IRegistry.RegistryStub.asInterface(binder);
                connections.put( key, this);
                key.notify();
            }
        }
        @Override
        public synchronized void onServiceDisconnected(ComponentName name) {
            // Dropping the provider and the map entry makes the next getConnection bind again.
            provider = null;
            connections.remove( key );
        }
        public IRegistry getProvider(){
            return provider;
        }
    }

    /**
     * Maps each authority to its live link. Entries are added only in onServiceConnected and
     * removed on disconnect or by getConnection.
     */
    private ConcurrentHashMap<String, ServiceLink> connections = new ConcurrentHashMap<String, ServiceLink>();

    /**
     * Lists the provider's entries for the path's relative part. Each entry is prefixed with the
     * authority and a colon so it can be passed back into these methods: under authority dav, an
     * entry x becomes dav:x. With no authority, the raw entries are returned. The result is null
     * when there is no connection or the provider throws.
     */
    public String[] listEntries(final String path) {
        final String authority = getAuthority(path);
        final ServiceLink link = getConnection(authority);
        if (null != link) {
            final IRegistry provider = link.getProvider();
            try {
                final String relative = RemoteFileBridge.this.stripScheme(path);
                final String[] results = provider.list(relative);
                if ("".equals(authority)) {
                    return results;
                }
                final int sz = results.length;
                final String[] out = new String[sz];
                for (int i = 0; i < sz; i++) {
                    out[i] = authority + SCHEME + results[i] ;
                }
                return out;
            } catch (final Exception ex) {
            }
        }
        return null;
    }

    public String lookupLabel(final int e) {
        return FileTables.labels[e];
    }

    public long getSize(final String path) {
        // Content URIs have no provider here, so they report 0 without any bind being tried.
        if (path.startsWith("content://")) {
            return 0;
        }
        final String authority = getAuthority(path);
        final ServiceLink link = getConnection(authority);
        if (null != link) {
            final IRegistry provider = link.getProvider();
            try {
                final String relative = RemoteFileBridge.this.stripScheme(path);
                // The value returned is whatever the provider's lastModified call reports for the
                // relative path.
                return provider.lastModified(relative);
            } catch (final Exception ex) {
            }
        }
        return 0;
    }

    public String lookupHint(final int e) {
        return FileTables.hints[e];
    }

    /**
     * Finds the parent by the last separator and keeps a leading root separator. For dav:/a/b, ss
     * is 4 and the last slash is at 6, giving dav:/a. A path with no separator and no colon gives
     * null.
     */
    public String getParentPath(final String path) {
        int sl = path.length();
        int ss = 0;

        // A drive prefix such as C: counts only when the separator is a backslash. Otherwise ss
        // sits just past the first colon, if the path has one.
        if (fileSeparatorChar == '\\' && sl > 2 && path.charAt(1) == ':') {
            ss = 2;
        } else {
            int i = path.indexOf(":");
            if (i > 0) {
                ss = i + 1;
            }
        }

        int e = path.lastIndexOf(fileSeparatorChar);
        if (e == -1) {
            // With no separator, the position after the colon serves as the split point, so dav:x
            // yields dav:.
            if (ss > 0 && ss < sl) {
                e = ss;
            }
        }

        if (e != -1) {
            // A trailing separator, including a bare root such as dav:/, gives null.
            if (path.charAt(sl - 1) == fileSeparatorChar) {
                return null;
            } else {

                // When the last separator is also the first and sits right after the prefix, it is
                // kept: dav:/a gives dav:/ rather than dav:.
                if (path.indexOf(fileSeparatorChar) == e) {
                    if (path.charAt(ss) == fileSeparatorChar) {
                        return path.substring(0, e + 1);
                    }
                }
                return path.substring(0, e);
            }
        }
        return null;
    }

    /**
     * An empty name means local storage and returns the external storage directory; any other name
     * gives the root name:/.
     */
    public String buildRootPath(final String name) {
        if ("".equals(name)) {
            final File root = Environment.getExternalStorageDirectory();
            return root.getPath();
        }
        return name + SCHEME + "/";
    }

    /**
     * Binds the package registered for this authority and blocks for up to ten seconds waiting for
     * onServiceConnected. A reflected status call must first return a non-negative value, and a
     * failure inside that call is rethrown as its cause.
     */
    public boolean connectService(final String authority) {
        final String pkg = lookupPackage(authority);
        final Intent query = new Intent("jp.sysara.pandora.jota.file.directory");
        query.setPackage(pkg);
        query.putExtra("ifversion", FALLBACK_VERSION);

        final PackageManager pm = JotaTextEditor.sContext.getPackageManager();
        final String packageName = JotaTextEditor.sContext.getPackageName();

        int status;
        try {
            // The class and method names come from decode at run time. The method is invoked on
            // the package manager with this app's package name and the target package, and a
            // negative result stops the bind.
            status = (Integer) Class.forName(decode(new char[]{}).intern())
                    .getMethod(decode(new char[]{}).intern(), String.class, String.class)
                    .invoke(pm, packageName, pkg);
        } catch (final Throwable ex) {
            throw sneakyThrow(ex.getCause());
        }

        if( status < 0 ){
            return false;
        }

        // The lock is held across bindService and wait, so the callback's notify cannot run before
        // this thread waits. Calling wait releases the lock in the meantime.
        synchronized (authority) {
            final RemoteFileBridge.ServiceLink link = new RemoteFileBridge.ServiceLink( authority);

            final boolean bound = JotaTextEditor.sContext.bindService(query, link, Context.BIND_AUTO_CREATE);
            if (bound) {
                try {
                    authority.wait(10000);
                } catch (final InterruptedException ex) {}
                // A timeout or interrupt leaves no entry, so the binding is undone. The return
                // value is whether the callback registered the link.
                if (connections.get(authority) == null) {
                    JotaTextEditor.sContext.unbindService(link);
                }
                return connections.get(authority) != null;
            }
            return false;
        }
    }

    public String lookupScheme(final int e) {
        return FileTables.schemes[e];
    }

    /**
     * Returns the text before the first colon, or an empty string when the path has no colon or is
     * null; dav:/a gives dav.
     */
    public String getAuthority(final String path) {
        if (path != null) {
            final int e = path.indexOf(SCHEME);
            if (e != -1) {
                return path.substring(0, e);
            }
        }
        return "";
    }

    /**
     * Content URIs ask the content resolver for their display name. Other paths return the text
     * after the last separator, or the whole path when there is no separator.
     */
    public String getFileName(final android.content.Context context, final String path) {
        if (path.startsWith(android.content.ContentResolver.SCHEME_CONTENT)) {
            return queryDisplayName(context, path);
        }

        int e ;
        e = path.lastIndexOf(fileSeparator);
        if (e < 0) {
            return path;
        }
        return path.substring(e + 1, path.length());
    }

    public int lookupCode(final int e) {
        return FileTables.codes[e];
    }

    /**
     * Reads the display-name column of the first row. It returns null when the query gives no
     * cursor or no rows, and a fixed placeholder if anything throws. The finally block closes the
     * cursor on every path.
     */
    private static String queryDisplayName(final android.content.Context context, final String uriString) {
        try {
            final android.net.Uri uri = android.net.Uri.parse(uriString);
            final android.database.Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            String name = null;
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return name;
        } catch (final Exception ex) {
            return "----";
        }
    }

    public int lookupFlag(final int e) {
        return FileTables.flags[e];
    }

    public int lookupMode(final int e) {
        return FileTables.modes[e];
    }

    /**
     * True only when a link exists or can be made and the provider answers true.
     */
    public boolean ping(final String authority) {
        final ServiceLink link = getConnection(authority);
        if (null != link) {
            final IRegistry provider = link.getProvider();
            try {
                return provider.ping();
            } catch (final Exception ex) {
            }
        }
        return false;
    }

    /**
     * Returns the package at the same index as the matching scheme, which relies on the two arrays
     * staying parallel. An unknown scheme gives null.
     */
    public String lookupPackage(final String name) {
        for (int i = 0; i < FileTables.schemes.length; i++) {
            if (name.equals(FileTables.schemes[i])) {
                return FileTables.packages[i];
            }
        }
        return null;
    }

    /**
     * Taken from the file.separator property, defaulting to a slash; every path helper here splits
     * on this char.
     */
    private static final char fileSeparatorChar = System.getProperty("file.separator", "/").charAt(0);

    static {
        System.getProperty("path.separator", ":");
    }

    private static final String fileSeparator = String.valueOf(fileSeparatorChar);

    /**
     * Copies only within one authority, since a single provider handles both ends. Paths with
     * different authorities give false without any bind being tried.
     */
    public boolean copy(final String path, final String name) {
        final String authority = getAuthority(path);
        final String authority2 = getAuthority(name);
        if (authority.equals(authority2)) {
            final ServiceLink link = getConnection(authority);
            if (null != link) {
                final IRegistry provider = link.getProvider();
                try {
                    final String left = RemoteFileBridge.this.stripScheme(path);
                    final String right = RemoteFileBridge.this.stripScheme(name);
                    return provider.copy(left, right);
                } catch (final Exception ex) {
                }
            }
        }
        return false;
    }

    /**
     * dav:/a/b gives /a/b; a path with no colon comes back unchanged.
     */
    public String stripScheme(final String path) {
        final int sp = path.indexOf(SCHEME);
        if (sp == -1) {
            return path;
        }
        return path.substring(sp + 1);
    }

    /**
     * Returns the index of the matching scheme, or 0 when none matches.
     */
    public int indexOfName(final String name){
        for (int i = 0; i < FileTables.schemes.length; i++) {
            if (FileTables.schemes[i].equals( name)) {
                return i;
            }
        }
        return 0;
    }

    public boolean delete(final String path) {
        final String authority = getAuthority(path);
        final ServiceLink link = getConnection( authority);
        if (null != link) {
            final IRegistry provider = link.getProvider();
            try {
                final String relative = stripScheme(path);
                return provider.delete(relative);
            } catch (final Exception ex) {
            }
        }
        return false;
    }

    /**
     * Reuses a cached link whose provider is set. A link left without a provider is dropped and a
     * fresh bind is tried. Null means the bind failed or timed out.
     */
    public ServiceLink getConnection(String authority) {
        ServiceLink link = connections.get(authority);
        if (null != link) {
            if (link.provider != null) {
                return link;
            } else {
                connections.remove(authority);
                link = null;
            }
        }
        if (connectService(authority)) {
            link = connections.get(authority);
        }
        return link;
    }

    public int getTableSize(){
        return FileTables.schemes.length;
    }

    public String getSeparatorString(){
        return  fileSeparator;
    }

    /**
     * Starts the target package's login activity with request code 100, after the same reflected
     * status check that connectService makes. The outer catch swallows any Exception, so only a
     * non-Exception Throwable from the rethrown cause reaches the caller.
     */
    public void launchLogin(final Activity activity, final String path, final boolean login) throws Throwable {

        try {
            final String pkg = lookupPackage(path);

            final Intent intent = new Intent("jp.sysara.pandora.jota.plus.file.LOGIN");
            intent.putExtra("login", login);
            intent.putExtra("ifversion", FALLBACK_VERSION);
            intent.setPackage(pkg);

            final PackageManager pm = activity.getPackageManager();
            final String pack = activity.getPackageName();
            final int result;
            try {
                result = (Integer) Class.forName(decode(new char[]{}).intern())
                        .getMethod(decode(new char[]{}).intern(), String.class, String.class)
                        .invoke(pm, pack, pkg);
            } catch (final Throwable ex) {
                throw ex.getCause();
            }

            if (result >= 0) {
                activity.startActivityForResult(intent, 100);
            }
        } catch (final Exception ex) {
        }

    }

    public String lookupPackage(final int e) {
        return FileTables.packages[e];
    }
}
