/*
 * Wraps a directory service connection so that a listing returns names or throws IOException, and
 * never returns null.
 */
package jp.sysara.pandora.file

/**
 * A storage connection as the file selector's DirectoryListing sees it: [adapter] lists a folder,
 * and a folder the service cannot read (null list) fails like any other listing error.
 */
class ProviderEntry(val connection: DirectoryServiceConnection) {
    /**
     * Null while the connection has no adapter; each read builds a new Lister over the current
     * one.
     */
    val adapter: Lister?
        get() = connection.adapter?.let { Lister(it) }

    class Lister(private val adapter: IDirectoryAdapter) {
        fun list(path: String): Array<String> = adapter.list(path) ?: throw java.io.IOException("cannot list $path")
    }
}
