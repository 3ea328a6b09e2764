package snapshot

/** The editor's snapshot store (EditText.setOnSnapshotListener), under the name EditorFragment uses. */
typealias SnapshotListener = app.rescue.SparseCache
