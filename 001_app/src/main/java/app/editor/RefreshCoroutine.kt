package app.editor

class RefreshCoroutine(val owner: EditorFragment) {
    fun run() {
        // Only re-runs the owner fragment's permission check.
        owner.checkPermissions()
    }
}
