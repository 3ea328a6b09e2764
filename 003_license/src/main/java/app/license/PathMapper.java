/*
 * Declares the two lookups that map a package name and a file path to resolved forms.
 */
package app.license;

public interface PathMapper {
    String resolvePackageName(String packageName);
    String resolveFilePath(String path);
}
