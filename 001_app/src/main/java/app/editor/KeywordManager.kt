/*
 * Loads highlighting configuration for an editor buffer and keeps track of the spans applied to
 * it. loadSettings checks storage permission and calls loadColorSettings. That method picks the
 * light or dark color file and feeds its lines to a LineParser. It then publishes three colors
 * into shared companion fields, and finally parses the keyword file matched by the open file's
 * extension. Files come from the user folder first, then from bundled assets or the built-in
 * folder, read through a document tree or the plain file system. clearSpans hands applied spans
 * back to their pools.
 */
package app.editor

import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import android.provider.DocumentsContract
import app.filepicker.contract.DocumentStorage
import app.theme2.ThemeManager
import android.text.Spannable
import androidx.core.content.ContextCompat
import config.AppFlags
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.util.regex.Pattern

class KeywordManager(context:Context) {
    val context = context
    var highlightPattern: Pattern?=null

    var forwardSearchFlag:Boolean=false
    var backgroundSearchFlag:Boolean=false
    val keywords = ArrayList<HighlightRule>()
    var keywordsEnabled = false
    var extraEnabled = false
    var firstOption = false
    var secondOption = false
    var matches: ArrayList<*>? = null
    val keywordSpans = ArrayList<KeywordSpan>()
    val bracketSpans = ArrayList<BracketSpan>()
    val hyperlinkSpans = ArrayList<HyperlinkSpan>()
    /**
     * Key-to-color map filled while a color file is parsed; read for the three companion colors,
     * then emptied only when a load gets past its keyword file.
     */
    val colorSettings = HashMap<String,Int>()
    var forwardIndex=-1
    var backgroundIndex=-1
    var bracketIndex=-1
    var hyperlinkIndex=-1
    /**
     * Matches http, https or ftp URLs and stops at whitespace, the ideographic space, quotes,
     * pipe, backtick, caret, angle brackets, parentheses, braces or square brackets.
     */
    val urlPattern = Pattern.compile("((?:https?|ftp):\\/\\/[^\\s\u3000'|`^\\\"\\<\\>\\(\\)\\{\\}\\[\\]}]+)")
    val documentHelper = DocumentStorage(context)

    companion object {
        // Shared by every instance and overwritten by each loadColorSettings call, with fallback
        // values when the color file has no entry.
        var searchForwardColor=0
        var searchBackgroundColor=0
        var bracketBackgroundColor=0
        val useDocumentTree = AppFlags.useScopedStorage
        // With a document tree the root is empty, so the folder paths below serve as lookup
        // strings for getCachedDocumentId instead of absolute file system paths.
        private val storageRoot = if (useDocumentTree) "" else Environment.getExternalStorageDirectory().path
        val keywordDir = "${storageRoot}/.jota/keyword/"
        val userKeywordDir = "${storageRoot}/.jota/keyword/user/"
        val confExtension = "conf"
        val keywordFolder = "keyword"
        val colorSettingFile = "colorsetting.conf"
        val darkThemeColorFile = "colorsetting-darktheme.conf"
        val searchForwardKey = "searchforward"
        val searchBackgroundKey = "searchbackground"
        val bracketBackgroundKey = "bracketbackground"
    }
    /**
     * The character at each index pairs with the one at the same index in closeBrackets; both
     * strings hold 13 characters.
     */
    val openBrackets = "({[\uFF08\uFF5B\uFF3B\u300C\u300E\u3010\u3014\u3008\u300A\uFF62"
    val closeBrackets = ")}]\uFF09\uFF5D\uFF3D\u300D\u300F\u3011\u3015\u3009\u300B\uFF63"


    /**
     * Removes every tracked span from the buffer and returns it to its pool for reuse, then
     * empties each list so the next highlighting pass starts from nothing.
     */
    fun clearSpans(buf: Spannable) {
        keywordSpans.forEach {
            buf.removeSpan(it)
            KeywordSpan.pool.add(it)
        }
        keywordSpans.clear()
        bracketSpans.forEach {
            buf.removeSpan(it)
            BracketSpan.pool.add(it)
        }
        bracketSpans.clear()
        hyperlinkSpans.forEach {
            buf.removeSpan(it)
            HyperlinkSpan.pool.add(it)
        }
        hyperlinkSpans.clear()
    }

    /**
     * A name matches when it splits on dots into two or more parts, the last is exactly conf and
     * any earlier part equals the suffix ignoring case, so c.cpp.h.conf serves both cpp and H,
     * while a bare conf never matches.
     */
    private fun openKeywordStream(dir: String, suffix: String): InputStream? {
        // Only the built-in folder checks the bundled assets, and an asset match is returned
        // before any folder on storage is searched.
        if (dir == keywordDir) {
            val assets = context.assets
            val l = assets.list(keywordFolder)!!
            for(f in l) {
                val tmp = f.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val l = tmp.size - 1
                if(l>0 && confExtension == tmp[l]) {
                    // every part before the ".conf" extension names a file suffix
                    tmp.take(l).forEach {
                        if( suffix.equals(it, true) ){
                            return assets.open("$keywordFolder/$f")
                        }
                    }
                }
            }
        }
        // In document tree mode the search never falls through to the File listing below; with no
        // root it yields null.
        if (useDocumentTree) {
            if (documentHelper.rootUri != null) {
                val parentDoc = documentHelper.getCachedDocumentId(dir) ?: return null
                val children = documentHelper.listChildren(parentDoc)
                for (file in children) {
                    if (!file.isFile) continue
                    val tmp = file.fileName.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val l = tmp.size - 1
                    if (l <= 0 || confExtension != tmp[l]) continue
                    for (chunk in tmp.take(l)) {
                        if (suffix.equals(chunk, true)) {
                            val childDoc = file.documentId
                            val child = DocumentsContract.buildDocumentUriUsingTree(documentHelper.rootUri, childDoc)
                                ?: return null
                            return documentHelper.contentResolver.openInputStream(child)
                        }
                    }
                }
            }
            return null
        }
        // listFiles gives null for a missing or unreadable folder, which ends the search with no
        // stream.
        val list = File(dir).listFiles() ?: return null
        for (f in list) {
            if (f.isFile) {
                val tmp = f.name.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val l = tmp.size - 1
                if (l <= 0 || confExtension != tmp[l]) continue
                for (chunk in tmp.take(l)) {
                    if (suffix.equals(chunk, true)) {
                        return FileInputStream(f)
                    }
                }
            }
        }
        return null
    }

    /**
     * Without a document tree, nothing happens unless write permission is granted, so the previous
     * keywords and colors stay in place.
     */
    fun loadSettings(context: Context, filename: String?) {
        if (useDocumentTree) {
            loadColorSettings(context, filename)
            return
        }
        val ret = ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")
        if (ret == PackageManager.PERMISSION_GRANTED) {
            loadColorSettings(context, filename)
        }
    }

    /**
     * Clears keywords and colors first, so a parse that finds no file leaves them empty.
     */
    fun loadColorSettings(context: Context, filename: String?) {
        var file: File?

        keywords.clear()
        colorSettings.clear()

        // The color file name depends on the current theme, and the same name is looked up in
        // every folder.
        val settingsFileName = if (ThemeManager(context).isLightTheme()) {
            colorSettingFile
        } else {
            darkThemeColorFile
        }

        run {
            val fileName = "$userKeywordDir$settingsFileName"
            if (useDocumentTree) {
                // The user file is used only when the user folder lists a child with exactly that
                // name; otherwise the bundled asset is read.
                val folderDoc = if (documentHelper.rootUri != null) {
                    documentHelper.listChildren(documentHelper.getCachedDocumentId(userKeywordDir))
                        .firstOrNull { it.fileName == settingsFileName }
                } else {
                    null
                }
                val stream = if (folderDoc != null) {
                    // If the file's cached id or URI is missing, parsing is skipped with no
                    // fallback to the asset.
                    val fileDoc = documentHelper.getCachedDocumentId(fileName) ?: return@run
                    val fileUri = DocumentsContract.buildDocumentUriUsingTree(documentHelper.rootUri, fileDoc)
                        ?: return@run
                    documentHelper.contentResolver.openInputStream(fileUri)
                } else {
                    context.assets.open("$keywordFolder/$settingsFileName")
                }
                if (stream != null) {
                    try {
                        stream.bufferedReader().use { reader ->
                            reader.forEachLine(LineParser(this, 0))
                        }
                    } catch (e: IOException) {
                    }
                }
            } else {
                // The user folder is tried first, then the built-in folder; if neither file
                // exists, the color file step is skipped.
                file = File(fileName)
                if (!file!!.exists()) {
                    file = File(keywordDir + settingsFileName)
                    if (!file!!.exists()) {
                        return@run
                    }
                }
                try {
                    file!!.forEachLine(action = LineParser(this, 1))
                } catch (e: IOException) {
                }
            }
        }

        // Each color falls back to a fixed default when the file gave no value, so the companion
        // fields are always set.
        val searchForwardColor = colorSettings[searchForwardKey]
        KeywordManager.searchForwardColor = searchForwardColor ?: -0x1000000
        val searchBackgroundColor = colorSettings[searchBackgroundKey]
        KeywordManager.searchBackgroundColor = searchBackgroundColor ?: (0x80ffff00).toInt()
        val bracketBackgroundColor = colorSettings[bracketBackgroundKey]
        KeywordManager.bracketBackgroundColor = bracketBackgroundColor ?: (0x8099ccff).toInt()

        // The suffix is the text after the last dot, so notes.tar.gz looks up gz; a null name or
        // one with no dot returns here, leaving colorSettings filled.
        val pos = filename?.lastIndexOf(".") ?: return
        if (pos == -1) return
        val suffix = filename.substring(pos + 1)

        // The user keyword folder wins over the built-in one, and with no match in either the
        // method returns.
        val stream = openKeywordStream(userKeywordDir, suffix)
            ?: openKeywordStream(keywordDir, suffix)
            ?: return
        try {
            stream.bufferedReader().use { reader->
                reader.forEachLine(LineParser(this, 2))
            }
        } catch (e: IOException) {
        }

        // Runs only after a keyword file was opened.
        colorSettings.clear()
    }
}
