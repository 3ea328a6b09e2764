package app.editor

import jp.sysara.pandora.file.ProviderEntry
import jp.sysara.pandora.jotaplus.FileSelectorActivity

class DirectoryListing(private val directoryBrowser: FileSelectorActivity) {
    /**
     * Lists the entries of the current directory, through the storage that the path's scheme names.
     *
     * @return The entries of the current directory, or null if no provider matches the path or listing fails.
     */
    suspend fun listEntries(): Array<out String?>? {
        val registry = directoryBrowser.fileManager
        val path = directoryBrowser.currentPath
        val scheme = registry.getScheme(path)

        // An unmatched scheme yields no entry, and the method returns null.
        var entry: ProviderEntry? = registry.getEntry(scheme)
        var list: Array<out String?>? = null
        if (entry != null) {
            // Any failure while listing leaves list null, so callers cannot tell an error from an
            // unmatched path.
            try {
                // A missing adapter throws here, and the catch turns that into a null result.
                val fp = entry.adapter!!
                val fpa = fp.list(registry.getLocalPath(path))

                // Names within the folder on every storage: the file selector joins them to the path
                list = fpa
            } catch (e: Exception) {
            }
        }
        return list
    }
}
