/*
 * Holds a component together with one string built once, at construction, from a set of library
 * versions.
 */
package app.version;

import java.util.Iterator;
import java.util.Set;

public final class LibraryVersionsInfo
{
    public final CompatDelegate component;
    public final String versionString;
    
    public LibraryVersionsInfo(final Set<LibraryVersion> set, final CompatDelegate component) {
        this.versionString = joinVersions(set);
        this.component = component;
    }
    
    /**
     * Writes each entry as name/version, separated by single spaces, with no trailing space. For
     * example, a set of (a, 1) and (b, 2) gives "a/1 b/2". The order follows the set's iterator,
     * and an empty set gives an empty string.
     */
    public static String joinVersions(final Set<LibraryVersion> set) {
        final StringBuilder sb = new StringBuilder();
        final Iterator<LibraryVersion> iterator = set.iterator();
        while (iterator.hasNext()) {
            final LibraryVersion libraryVersion = iterator.next();
            sb.append(libraryVersion.libraryName);
            sb.append('/');
            sb.append(libraryVersion.version);
            if (iterator.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }
}
