package app.storage

import android.content.ContentResolver
import android.net.Uri
import app.editor.KeywordManager
import app.filepicker.contract.DocumentStorage

// The names StorageManager2 uses for members that are declared under other names.

val KeywordManager.Companion.KEYWORD_FOLDER: String
    get() = KeywordManager.keywordFolder

val DocumentStorage.treeUri: Uri?
    get() = rootUri

val DocumentStorage.resolver: ContentResolver
    get() = contentResolver
