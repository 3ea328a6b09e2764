package core

import config.AppFlags

/** The app-wide scope and storage-root switch under the names the settings callbacks use. */
object AppGlobals {
    fun scope() = AppFlags.scope()

    /** Folder paths are stored relative to the granted storage root. */
    val stripStorageRoot: Boolean
        get() = AppFlags.useSystemRoot
}
