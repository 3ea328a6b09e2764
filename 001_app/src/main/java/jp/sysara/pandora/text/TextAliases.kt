package jp.sysara.pandora.text

/** The name under which the load path (OpenFileContinuation) refers to the loaded text. */
typealias LoadedText = TextBuffer
