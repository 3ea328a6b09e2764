package autosave

/** The file writer of an auto save, under the name EditorFragment uses. */
typealias AutoSaver = jp.sysara.pandora.file.TextSaver
