package jp.sysara.pandora.text

/**
 * Marker for the object that keeps editing snapshots (app.rescue.SparseCache); see [SnapshotRunnable].
 */
interface SnapshotStore
