/*
 * Results of the viewer app install and signature check.
 */
package app.editor

/**
 * Install state of the vertical-text viewer app (PackageChecker.getInstallState).
 */
enum class InstallState {
    NOT_INSTALL,
    RELEASE_DEBUG,
    RELEASE_RELEASE,
    RELEASE_RELEASE_BADSIGNATURE
}
