package app.core.common.backup

/** The backup store under the name BackupDisposeActivity and BackupFjdService import. */
typealias BackupModel = jp.sysara.pandora.backup.BackupModel
