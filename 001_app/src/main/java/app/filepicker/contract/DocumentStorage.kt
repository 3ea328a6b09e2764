/*
 * Wraps a Storage Access Framework tree whose URI is read from the "storage" shared preferences
 * under "storage_uri", and resolves slash-separated paths by walking down from the tree root one
 * name at a time through child listings. findDocument and listChildren query the ContentResolver
 * and turn cursor rows into MetaData. findDocumentByPath, createDirectories and openOutputStream
 * build on those two, and the last two create missing levels as they go. getCachedDocumentId
 * stores each path's resolved document id in the same preferences. Most query failures come back
 * as null or a shorter list rather than as an exception.
 */
package app.filepicker.contract

import android.content.ContentResolver
import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.database.Cursor
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Objects
import util.PreferenceUtils

class DocumentStorage(private val context: Context) {
    /**
     * Null when no "storage_uri" has been saved; every document and child URI below is built
     * against it.
     */
    val rootUri: Uri?
    val contentResolver: ContentResolver = context.contentResolver

    init {
        val sharedPreferences = context.getSharedPreferences("storage", MODE_PRIVATE)
        val treeUri = sharedPreferences.getString("storage_uri", null)
        rootUri = treeUri?.let { Uri.parse(it) }
    }

    /**
     * size and lastModified become null when the column text is not a number. isFile is true for
     * anything that is not the directory MIME type, including a null MIME type.
     */
    private fun Cursor.readRow() = MetaData(
        documentId = getString(getColumnIndex(Document.COLUMN_DOCUMENT_ID)),
        fileName = getString(getColumnIndex(Document.COLUMN_DISPLAY_NAME)),
        size = getString(getColumnIndex(Document.COLUMN_SIZE))?.toLongOrNull(),
        lastModified = getString(getColumnIndex(Document.COLUMN_LAST_MODIFIED))?.toLongOrNull(),
        isFile = getString(getColumnIndex(Document.COLUMN_MIME_TYPE)) != Document.MIME_TYPE_DIR
    )

    /**
     * Builds this document's URI inside the stored tree, which is what the resolver opens for
     * streams.
     */
    val MetaData.documentUri: Uri?
        get() = DocumentsContract.buildDocumentUriUsingTree(rootUri, documentId)

    /**
     * Only the first row is read. No row, a null cursor or any exception gives null.
     */
    private fun queryDocument(documentUri: Uri): MetaData? {
        return try {
            contentResolver.query(documentUri, null, null, null, null)?.use { cursor ->
                if (cursor.moveToNext()) {
                    cursor.readRow()
                } else {
                    null
                }
            }
        } catch (ex: Exception) {
            null
        }
    }

    /**
     * With no id given, this looks up the tree's own root document.
     */
    fun findDocument(documentId: String? = null): MetaData? {
        val documentUri = DocumentsContract.buildDocumentUriUsingTree(
            rootUri,
            documentId ?: DocumentsContract.getTreeDocumentId(rootUri)
        ) ?: return null
        return queryDocument(documentUri)
    }

    fun createDocument(parent: String, fileName: String, file: Boolean = true): MetaData? {
        val documentUri = DocumentsContract.buildDocumentUriUsingTree(rootUri, parent)
        val mimeType = if (file) "*/*" else Document.MIME_TYPE_DIR
        return try {
            val childDocument = DocumentsContract.createDocument(
                contentResolver,
                documentUri,
                mimeType,
                fileName
            )
            childDocument?.let { queryDocument(it) }
        } catch (ex: IOException) {
            null
        }
    }

    /**
     * A null parent lists the tree root. Rows read before a failure stay in the list, so an error
     * gives a shorter or empty list instead of throwing.
     */
    fun listChildren(parent: String? = null): ArrayList<MetaData> {
        val uri = DocumentsContract.buildChildDocumentsUriUsingTree(
            rootUri,
            parent ?: DocumentsContract.getTreeDocumentId(rootUri)
        )
        return arrayListOf<MetaData>().apply {
            try {
                contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                    while (cursor.moveToNext()) {
                        add(cursor.readRow())
                    }
                }
            } catch (ex: Exception) {
                // Keep the documents read so far
            }
        }
    }

    /**
     * A cached id is returned without checking that the document still exists. On a miss, the path
     * is resolved and the document is queried again by its id. The id is then saved under the path
     * as key, in the same "storage" preferences that hold "storage_uri".
     */
    fun getCachedDocumentId(path: String): String? {
        val sharedPreferences = context.getSharedPreferences("storage", MODE_PRIVATE)
        return sharedPreferences.getString(path, null) ?: kotlin.run {
            findDocumentByPath(path)
                ?.let { findDocument(documentId = it.documentId) }
                ?.also { metaData ->
                    val documentId = metaData.documentId
                    context.getSharedPreferences("storage", MODE_PRIVATE)
                        .edit()
                        .putString(path, documentId)
                        .apply()
                }
                ?.documentId
        }
    }

    /**
     * Starts at the root, and each non-empty segment picks the first child whose display name
     * matches exactly. Empty segments, as from doubled slashes, are skipped. Once a level is
     * missing, the result stays null for every later segment.
     */
    fun findDocumentByPath(path: String): MetaData? {
        System.nanoTime()
        var result = findDocument()
        // For "a/b", the root's children are listed to find "a", then a's children are listed to
        // find "b".
        for (name in PreferenceUtils.normalizePath(path).split("/")) {
            if (name.isNotEmpty()) {
                result = result?.let { metaData ->
                    listChildren(metaData.documentId).firstOrNull { it.fileName == name }
                }
            }
        }
        Objects.toString(result)
        System.nanoTime()
        return result
    }

    /**
     * Returns early if the whole path already resolves. Otherwise each missing segment, including
     * the last, is created as a directory, and the method stops silently when the root cannot be
     * found or a creation fails.
     */
    fun createDirectories(path: String) {
        if (findDocumentByPath(path) != null) {
            return
        }
        var parent = findDocument()?.documentId ?: return
        for (name in PreferenceUtils.normalizePath(path).split("/")) {
            if (name.isEmpty()) {
                continue
            }
            // An existing child with that name is reused whether it is a file or a directory.
            parent = listChildren(parent).firstOrNull { it.fileName == name }?.documentId
                ?: createDocument(parent, name, false)?.documentId ?: return
        }
    }

    @Throws(FileNotFoundException::class)
    fun openInputStream(path: String): InputStream? {
        // Gives null when the path does not resolve; opening the resolved URI can still throw
        // FileNotFoundException.
        return findDocumentByPath(path)?.documentUri?.let(contentResolver::openInputStream)
    }

    @Throws(FileNotFoundException::class)
    fun openOutputStream(path: String): OutputStream? {
        // Unlike createDirectories, only the segment at segments.lastIndex is created as a file.
        // For example, "a/b.txt" with neither existing creates directory a, then file b.txt inside
        // it.
        var metaData = findDocumentByPath(path)
        if (metaData == null) {
            val segments = PreferenceUtils.normalizePath(path).split("/")
            // If the root cannot be found, metaData stays null and the method returns null.
            metaData = findDocument()
            if (metaData != null) {
                var parent = metaData.documentId
                for ((i, name) in segments.withIndex()) {
                    if (name.isEmpty()) {
                        continue
                    }
                    val existing = listChildren(parent).firstOrNull { it.fileName == name }
                    if (existing != null) {
                        metaData = existing
                        parent = metaData.documentId
                    } else {
                        // A failed creation aborts with null, and any levels made before it are
                        // kept.
                        metaData = createDocument(
                            parent,
                            name,
                            i == segments.lastIndex
                        ) ?: return null
                        parent = metaData.documentId
                    }
                }
            }
        }
        // Mode "rwt" truncates existing content, so the write replaces the whole file instead of
        // overwriting its start.
        return metaData?.documentUri?.let { contentResolver.openOutputStream(it, "rwt") }
    }
}
