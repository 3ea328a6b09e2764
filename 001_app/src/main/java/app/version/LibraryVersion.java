/*
 * Immutable value that pairs a library name with a version string. Both must be non-null at
 * construction, and equality, hashing and the text form all use both fields.
 */
package app.version;

import app.support.FormatHelper;

public final class LibraryVersion
{
    public final String libraryName;
    public final String version;

    public LibraryVersion(final String libraryName, final String version) {
        // The checks run in order, so when both arguments are null the name is the one reported.
        if (libraryName == null) {
            throw new NullPointerException("Null libraryName");
        }
        this.libraryName = libraryName;
        if (version == null) {
            throw new NullPointerException("Null version");
        }
        this.version = version;
    }
    
    @Override
    public final boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof LibraryVersion) {
            final LibraryVersion libraryVersion = (LibraryVersion)o;
            return this.libraryName.equals(libraryVersion.libraryName) && this.version.equals(libraryVersion.version);
        }
        return false;
    }
    
    @Override
    public final int hashCode() {
        // Mixes the name hash with a constant, multiplies it, then XORs in the version hash. Pairs
        // that are equal by equals therefore get equal hashes.
        return (this.libraryName.hashCode() ^ 0xF4243) * 1000003 ^ this.version.hashCode();
    }
    
    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("LibraryVersion{libraryName=");
        sb.append(this.libraryName);
        sb.append(", version=");
        return FormatHelper.appendAndBuild(sb, this.version, "}");
    }
}
