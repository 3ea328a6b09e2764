/*
 * Turns the binder for one storage prefix into an IDirectoryAdapter, registers itself in the
 * owner's connections map and wakes FileManager.getConnection, which waits on the same prefix
 * String object; disconnection clears the adapter and removes the entry.
 */
package jp.sysara.pandora.file

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

class DirectoryServiceConnection(val owner: FileManager, val prefix: String) : ServiceConnection {
    @JvmField
    var adapter: IDirectoryAdapter? = null

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        synchronized(prefix) {
            val directoryAdapter: IDirectoryAdapter?
            if (service == null) {
                directoryAdapter = null
            } else {
                // A binder living in this process hands back its own implementation; otherwise
                // every call goes through a Stub.Proxy that wraps the binder.
                val localInterface = service.queryLocalInterface("jp.sysara.pandora.file.IDirectoryAdapter")
                if (localInterface != null && localInterface is IDirectoryAdapter) {
                    directoryAdapter = localInterface
                } else {
                    val proxy = IDirectoryAdapter.Stub.Proxy()
                    proxy.mRemote = service
                    directoryAdapter = proxy
                }
            }
            adapter = directoryAdapter
            owner.connections[prefix] = this
            // Wakes the thread waiting in FileManager.getConnection
            (prefix as Object).notify()
        }
    }

    @Synchronized
    override fun onServiceDisconnected(name: ComponentName) {
        adapter = null
        owner.connections.remove(prefix)
    }
}
