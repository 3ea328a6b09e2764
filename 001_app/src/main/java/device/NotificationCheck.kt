package device

/** The build and device flags, under the name EditorFragment reads them by. */
typealias NotificationCheck = config.AppFlags
