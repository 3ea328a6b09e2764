package util

/** The flags object under the package name its callers import. */
typealias AppFlags = config.AppFlags
