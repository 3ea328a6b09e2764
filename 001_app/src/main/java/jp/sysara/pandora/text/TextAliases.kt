package jp.sysara.pandora.text

/** The names under which the load path (OpenFileContinuation, EditorLoadAction) and the search helpers refer to these types. */
typealias TextContent = TextBuffer
typealias LoadedText = TextBuffer
typealias TextSelection = EditorSelection
