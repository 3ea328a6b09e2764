/*
 * Keeps toolbar settings, keyword files and settings export for the editor, with all behaviour in
 * the companion object and the class itself holding only a kind number. Toolbar items and labels
 * are read from the default SharedPreferences. Keyword assets are copied into either a document
 * tree or a plain directory, chosen by KeywordManager.useDocumentTree. Settings export runs
 * copyNonNullPreferences, then writeSignedObject, which signs and seals the map onto a stream.
 * Import runs readSignedObject, which unseals and verifies, then hands the result to
 * restorePreferences. Both directions must use the same embedded keys and the same
 * XorKeys.keyBytes IV, or import fails.
 */
package app.storage

import android.Manifest
import android.content.ContentResolver
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.AssetManager
import android.net.Uri
import android.provider.DocumentsContract
import android.util.Base64
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import app.editor.KeywordManager
import app.editor.TabInfo
import app.editor.SettingsTitleResolver
import app.editor.XorKeys
import app.filepicker.contract.DocumentStorage
import jp.sysara.pandora.jotaplus.JotaActivity
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InvalidClassException
import java.io.InputStream
import java.io.ObjectInputStream
import java.io.ObjectStreamClass
import java.io.ObjectOutputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyPair
import java.security.Signature
import java.security.SignedObject
import javax.crypto.Cipher
import javax.crypto.SealedObject
import javax.crypto.spec.IvParameterSpec

/**
 * kind is set only through the constructors: the no-argument form gives 16, the Any? form gives 6,
 * and the two-argument form filters through its list.
 */
class StorageManager2(@JvmField var kind: Int) {
    constructor() : this(16)

    // Kinds outside the known set fall back to 10
    constructor(kind: Int, extra: Int) : this(
        when (kind) {
            // Only the values listed here are kept, so for example kind 16 or 30 becomes 10 while
            // 17 stays 17; extra plays no part in the result.
            11, 12, 13, 14, 15, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29 -> kind
            else -> 10
        }
    )

    /**
     * Whatever o is, kind becomes 6.
     */
    constructor(o: Any?) : this(6)

    companion object {
        // Lives on the companion, so every caller shares this one reference.
        @JvmField var instance: StorageManager2? = null

        // Scans at most 50 slots, TOOLBAR_000 to TOOLBAR_049, in order. A missing slot reads as
        // "NONE:". Entries the resolver maps to -1 are skipped and the scan goes on. The first
        // recognised entry starting with "NONE:" ends the list. For example, with slot 000 "A"
        // recognised, 001 unrecognised and 002 "NONE:", the result is ["A"].
        fun getToolbarItems(context: Context): ArrayList<String> {

            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val items = ArrayList<String>()
            for (i in 0..49) {
                // %03d pads the index to three digits, so i = 7 gives TOOLBAR_007; the non-null
                // default is what lets the !! hold for absent keys.
                val item = prefs.getString(String.format("TOOLBAR_%03d", i), "NONE:")!!
                if (SettingsTitleResolver.getStringResId(item) != -1) {
                    if (item.startsWith("NONE:")) {
                        break
                    }
                    items.add(item)
                }
            }
            return items
        }

        // Gives the same result as getToolbarItems, with no caching.
        fun loadToolbarItems(context: Context): ArrayList<String> = getToolbarItems(context)

        // A stored TOOLBAR_LABEL_<function> wins when it is non-empty. Otherwise the label comes
        // from the TabInfo registered for function, and it is "" when neither exists.
        fun getToolbarLabel(context: JotaActivity, function: String): String {

            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val format = String.format("TOOLBAR_LABEL_%s", function)
            var label = prefs.getString(format, null)

            if (label == null || label.length == 0) {
                val info = SettingsTitleResolver.functions.get(function) as TabInfo?
                label = if ((info != null)) (info.label ?: "") else ""
            }

            // Trims every character at or below a space from both ends, so "  Save\n" becomes
            // "Save". A stored label of only spaces therefore returns "" rather than falling back,
            // because the fallback check runs before this trim.
            label = label.trim { it <= ' ' }

            return label
        }

        // Text longer than 20 characters keeps its first 20 and gains "...", so a 25-character
        // text becomes 23 characters. Newlines are trimmed afterwards. A cut text ends in "...",
        // so only its leading newlines can go.
        fun shortenText(text: String): String {
            var text = text
            if ((text.length > 20)) {
                text = text.substring(0, 20) + "..."
            }
            text = text.trim('\n')
            return text
        }

        // Any IOException anywhere in either branch ends the whole copy silently, leaving the
        // files copied so far in place.
        fun copyAssetsToStorage(context: Context) {
            try {
                // In document-tree mode nothing is copied unless the private "storage" preferences
                // hold a storage_uri.
                if (KeywordManager.useDocumentTree) {
                    val docStorage = DocumentStorage(context)
                    val resolver: ContentResolver = context.getContentResolver()
                    val prefs: SharedPreferences = context.getSharedPreferences("storage", Context.MODE_PRIVATE)
                    val uriString = prefs.getString("storage_uri", null)
                    val root = uriString?.let { Uri.parse(it) }
                    if (root != null) {
                        val assets: AssetManager = context.getAssets()

                        // Ensure directory exists
                        docStorage.createDirectories(KeywordManager.userKeywordDir)

                        // Delete all existing files in keyword directory
                        val dir = docStorage.findDocumentByPath(KeywordManager.keywordDir)
                        // When the directory cannot be found, the child list is empty and nothing
                        // is deleted.
                        val dirId = dir?.documentId
                        val children = if (dirId != null) docStorage.listChildren(dirId) else emptyList()
                        for (child in children) {
                            // Only plain files are removed, so subdirectories and their contents
                            // survive the refresh.
                            if (child.isFile) {
                                val documentUri =
                                    DocumentsContract.buildDocumentUriUsingTree(docStorage.rootUri, child.documentId)
                                if (documentUri != null) {
                                    DocumentsContract.deleteDocument(docStorage.contentResolver, documentUri)
                                }
                            }
                        }

                        // If the asset folder cannot be listed, the !! throws a
                        // NullPointerException. This is not an IOException, so it escapes the
                        // catch below.
                        val files = assets.list(KeywordManager.keywordFolder)!!
                        for (file in files) {
                            val inputStream: InputStream = assets.open(KeywordManager.keywordFolder + "/" + file)

                            // The asset name is appended to keywordDir directly, with no separator
                            // added here.
                            val outputStream = docStorage.openOutputStream(KeywordManager.keywordDir + file)

                            // If no output stream could be opened, the input is still closed by
                            // use and that asset is skipped.
                            inputStream.use { inp ->
                                if (outputStream != null) {
                                    outputStream.use { out ->
                                        inp.copyTo(out)
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Without write permission the plain-directory branch returns before touching
                    // any file.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED
                    ) {
                        return
                    }
                    val assets: AssetManager = context.getAssets()

                    val _tgt = File(KeywordManager.userKeywordDir)
                    _tgt.mkdirs()
                    val files = assets.list(KeywordManager.keywordFolder)!!
                    for (file in files) {
                        // FileOutputStream truncates an existing file, so each asset replaces its
                        // earlier copy.
                        val _f = File(KeywordManager.keywordDir + file)

                        val inputStream: InputStream = assets.open(KeywordManager.keywordFolder + "/" + file)

                        // A file that fails to copy is skipped
                        try {
                            inputStream.use { inp ->
                                FileOutputStream(_f).use { out ->
                                    inp.copyTo(out)
                                }
                            }
                        } catch (_ex: Exception) {
                        }
                    }
                }
            } catch (_ex: IOException) {
            }
        }

        // In tree mode this only consults the cached document id for keywordDir: with no cached id
        // it reports false without asking the provider; otherwise the answer is whether that
        // document can still be found.
        fun backupExists(context: Context): Boolean {
            if (KeywordManager.useDocumentTree) {
                var docs = DocumentStorage(context)
                var docId = docs.getCachedDocumentId(KeywordManager.keywordDir)

                if (docId == null) { 
                    return false 
                }
                return docs.findDocument(docId) != null;
            } else {
                return File(KeywordManager.keywordDir).exists()
            }
        }

        // Anything but a Map is ignored. For a Map, every existing preference is cleared first,
        // then only String keys with String, Int, Long, Boolean, Float or Set values are written
        // back, and all other entries are dropped. Set elements pass through String.valueOf, so
        // {"size": 12, "tags": {1, 2}} stores int 12 and the string set {"1", "2"}.
        fun restorePreferences(prefs: SharedPreferences, data: Any) {
            if ((data is Map<*, *>)) {
                val map = data
                val editor = prefs.edit()
                editor.clear()
                for (entry in map.entries) {
                    val (key, value) = entry as MutableMap.MutableEntry<*, *>
                    if ((key is String)) {
                        val k = key
                        if ((value is String)) {
                            val v = value
                            editor.putString(k, (v))
                        } else if ((value is Int)) {
                            val v = value
                            editor.putInt(k, (v) as Int)
                        } else if ((value is Long)) {
                            val v = value
                            editor.putLong(k, (v) as Long)
                        } else if ((value is kotlin.Boolean)) {
                            val v = value
                            editor.putBoolean(k, (v))
                        } else if ((value is Float)) {
                            val v = value
                            editor.putFloat(k, (v))
                        } else if ((value is Set<*>)) {
                            val v = value
                            val _tmp = ArrayList<String?>(v.size)
                            for (element in v) {
                                _tmp.add(java.lang.String.valueOf(element))
                            }
                            editor.putStringSet(k, _tmp.toSet())
                        }
                    }
                }
                // apply commits the clear and all puts as one batch, written to disk
                // asynchronously.
                editor.apply()
            }
        }

        // Copies every preference except those with null values. It returns null instead of an
        // empty map when nothing remains, so callers can tell that there is nothing to export.
        fun copyNonNullPreferences(prefs: SharedPreferences): HashMap<String?, Any?>? {
            val keyBytes = XorKeys.keyBytes

            val map = prefs.getAll()
            val props = HashMap<String?, Any?>()

            for (entry in map.entries) {
                val key = entry.key
                val obj = entry.value
                if (obj != null) {
                    props.put(key, obj)
                }
            }
            if (props.isEmpty()) {
                return null
            }

            return props
        }

        // Signs the map with the RSA key pair, then seals it with AES/CBC
        @Throws(
            Exception::class
        )
        // The map and every value in it must be Serializable, or SignedObject throws while
        // serialising it. The RSA pair and the AES key are both rebuilt from embedded serialised
        // forms on each call. The signature uses SHA1withRSA.
        fun writeSignedObject(map: java.util.HashMap<String?, Any?>, out: OutputStream) {
            val receiver = "rO0ABXNyABVqYXZhLnNlY3VyaXR5LktleVBhaXKXAww60s0SkwIAAkwACnByaXZhdGVLZXl0ABpMamF2YS9zZWN1cml0eS9Qcml2YXRlS2V5O0wACXB1YmxpY0tleXQAGUxqYXZhL3NlY3VyaXR5L1B1YmxpY0tleTt4cHNyADFjb20uYW5kcm9pZC5vcmcuY29uc2NyeXB0Lk9wZW5TU0xSU0FQcml2YXRlQ3J0S2V5NIgO9/EL+30DAAZMAA5jcnRDb2VmZmljaWVudHQAFkxqYXZhL21hdGgvQmlnSW50ZWdlcjtMAA5wcmltZUV4cG9uZW50UHEAfgAFTAAOcHJpbWVFeHBvbmVudFFxAH4ABUwABnByaW1lUHEAfgAFTAAGcHJpbWVRcQB+AAVMAA5wdWJsaWNFeHBvbmVudHEAfgAFeHIALmNvbS5hbmRyb2lkLm9yZy5jb25zY3J5cHQuT3BlblNTTFJTQVByaXZhdGVLZXlDnW0IVRh8bwMAAkwAB21vZHVsdXNxAH4ABUwAD3ByaXZhdGVFeHBvbmVudHEAfgAFeHBzcgAUamF2YS5tYXRoLkJpZ0ludGVnZXKM/J8fqTv7HQMAAkkABnNpZ251bVsACW1hZ25pdHVkZXQAAltCeHIAEGphdmEubGFuZy5OdW1iZXKGrJUdC5TgiwIAAHhwAAAAAXVyAAJbQqzzF/gGCFTgAgAAeHAAAACArs7AGCEaxEpV9knM29f/Kc04+tE4MHYuCBHYlxiZPsJNTaaV79MhFHGpSG8c58+DTb4POsgGfhs/3isi5CWHk1F4GWhFmoOtZ9qNWSJRJZw8OZMktbzu+sa8OIkL7uywi7SKctIjuOSoYmUWTvFKneuWxcjq4Rs8CneZMcn2nbF4c3EAfgAIAAAAAXVxAH4ADAAAAIAFerUSPI1ofDUEFo2dkYBtyMFBuWejuzyXo6mQmOSKz0/ZgICAJzPI/oQSIWt8R6ijufKjwsvTTZrbpan/ET8V3XfqaoR5zZjy4N7ICswKHtljOTq9G+EnUVgGpjPEX+UdN4jVNhSPnGOE/7bDorx0AOdNkqhB6QAQ8+KU6fcRkXh4c3EAfgAIAAAAAXVxAH4ADAAAAEC4kUyKEjw/8GZedyjRJ/FS9oqqm9Hx2PkiWgMZyXg536WxjLVhnSuoyQxwVhSiU6C1PhSzsbhUf69xGabq0dFdeHNxAH4ACAAAAAF1cQB+AAwAAABAq4hbsqSq2I+LC2OyftAuobnA5h5Clrqfope1TXjDXGRYUtGNfzJoF26N8YiakqgkS/wpRF/Bxpr6Cq+aHpmsaXhzcQB+AAgAAAABdXEAfgAMAAAAQATGGJE6QNAnXacysz/rwq0AfkBQk4nAewTcSh5s1MBOJnAbSsQXN1ORkhBukwP529LMMm/G73VqDSS12+pLXGl4c3EAfgAIAAAAAXVxAH4ADAAAAEDrlPrkjPNO6Xto/I+Cb8FZnrraal14RJL1HIYU9zutnhNtNZcPGenKA0InL97BkEovLhLgQygXt1frwGZkev9ZeHNxAH4ACAAAAAF1cQB+AAwAAABAvfVT/BYT9XVSn4fDeiw8bUvkJb5iSQ6TP8akP+Ap1T2DEiTRbeOe0fm5voGL0iCcKGqCP/D1o+gmWu3pVJleGXhzcQB+AAgAAAABdXEAfgAMAAAAAwEAAXh4c3IALWNvbS5hbmRyb2lkLm9yZy5jb25zY3J5cHQuT3BlblNTTFJTQVB1YmxpY0tleQG1bYpbJgCkAwACTAAHbW9kdWx1c3EAfgAFTAAOcHVibGljRXhwb25lbnRxAH4ABXhwc3EAfgAIAAAAAXVxAH4ADAAAAICuzsAYIRrESlX2Sczb1/8pzTj60Tgwdi4IEdiXGJk+wk1NppXv0yEUcalIbxznz4NNvg86yAZ+Gz/eKyLkJYeTUXgZaEWag61n2o1ZIlElnDw5kyS1vO76xrw4iQvu7LCLtIpy0iO45KhiZRZO8Uqd65bFyOrhGzwKd5kxyfadsXhzcQB+AAgAAAABdXEAfgAMAAAAAwEAAXh4"
            val ois = ObjectInputStream(
                ByteArrayInputStream(
                    Base64.decode(
                        receiver.toByteArray(),
                        Base64.DEFAULT
                    )
                )
            )
            // The embedded bytes must deserialise to a KeyPair; anything else fails this cast with
            // a ClassCastException.
            val keyPair = ois.readObject() as KeyPair

            val sig = SignedObject(map, keyPair.getPrivate(), Signature.getInstance("SHA1withRSA"))

            val aSign = "rO0ABXNyAB9qYXZheC5jcnlwdG8uc3BlYy5TZWNyZXRLZXlTcGVjW0cLZuIwYU0CAAJMAAlhbGdvcml0aG10ABJMamF2YS9sYW5nL1N0cmluZztbAANrZXl0AAJbQnhwdAADQUVTdXIAAltCrPMX+AYIVOACAAB4cAAAABBaggGQdxmrXiflbsY2UV1y"
            val keyStream = ObjectInputStream(
                ByteArrayInputStream(
                    Base64.decode(
                        aSign.toByteArray(),
                        Base64.DEFAULT
                    )
                )
            )
            val key = keyStream.readObject() as Key
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            // AES/CBC needs a 16-byte IV, so XorKeys.keyBytes must have that length.
            // readSignedObject must use the same bytes to decrypt.
            cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(XorKeys.keyBytes))

            val sealed = SealedObject(
                sig,
                cipher
            )

            // Closing this stream through use also closes out, so the caller cannot write to it
            // afterwards.
            ObjectOutputStream(out).use { out2 ->
                out2.writeObject(sealed)
            }
        }

        // Returns null when the signature does not verify
        @Throws(
            Exception::class
        )
        // Reverses writeSignedObject. It reads the SealedObject through ExportInputStream,
        // decrypts it with the same AES key and IV, verifies the SignedObject with the public half
        // of the embedded pair, and then returns the map inside. A wrong class, a wrong key or
        // corrupt data throws an exception; only a signature that fails verification returns null.
        fun readSignedObject(`in`: InputStream): Any? {
            var localKey = "rO0ABXNyAB9qYXZheC5jcnlwdG8uc3BlYy5TZWNyZXRLZXlTcGVjW0cLZuIwYU0CAAJMAAlhbGdvcml0aG10ABJMamF2YS9sYW5nL1N0cmluZztbAANrZXl0AAJbQnhwdAADQUVTdXIAAltCrPMX+AYIVOACAAB4cAAAABBaggGQdxmrXiflbsY2UV1y"
            // use closes the caller's stream once the single object has been read.
            val sealed: SealedObject = ExportInputStream(`in`).use { i ->
                i.readObject() as SealedObject
            }

            val k1: java.security.Key = ObjectInputStream(
                ByteArrayInputStream(Base64.decode(localKey.toByteArray(), Base64.DEFAULT))
            ).readObject() as java.security.Key
            val cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, k1,
                javax.crypto.spec.IvParameterSpec(XorKeys.keyBytes))
            // A wrong key or a damaged ciphertext usually shows up here as a padding exception
            // thrown from getObject.
            val obj: Any = sealed.getObject(cipher)

            val so = obj as SignedObject
            val receiver = "rO0ABXNyABVqYXZhLnNlY3VyaXR5LktleVBhaXKXAww60s0SkwIAAkwACnByaXZhdGVLZXl0ABpMamF2YS9zZWN1cml0eS9Qcml2YXRlS2V5O0wACXB1YmxpY0tleXQAGUxqYXZhL3NlY3VyaXR5L1B1YmxpY0tleTt4cHNyADFjb20uYW5kcm9pZC5vcmcuY29uc2NyeXB0Lk9wZW5TU0xSU0FQcml2YXRlQ3J0S2V5NIgO9/EL+30DAAZMAA5jcnRDb2VmZmljaWVudHQAFkxqYXZhL21hdGgvQmlnSW50ZWdlcjtMAA5wcmltZUV4cG9uZW50UHEAfgAFTAAOcHJpbWVFeHBvbmVudFFxAH4ABUwABnByaW1lUHEAfgAFTAAGcHJpbWVRcQB+AAVMAA5wdWJsaWNFeHBvbmVudHEAfgAFeHIALmNvbS5hbmRyb2lkLm9yZy5jb25zY3J5cHQuT3BlblNTTFJTQVByaXZhdGVLZXlDnW0IVRh8bwMAAkwAB21vZHVsdXNxAH4ABUwAD3ByaXZhdGVFeHBvbmVudHEAfgAFeHBzcgAUamF2YS5tYXRoLkJpZ0ludGVnZXKM/J8fqTv7HQMAAkkABnNpZ251bVsACW1hZ25pdHVkZXQAAltCeHIAEGphdmEubGFuZy5OdW1iZXKGrJUdC5TgiwIAAHhwAAAAAXVyAAJbQqzzF/gGCFTgAgAAeHAAAACArs7AGCEaxEpV9knM29f/Kc04+tE4MHYuCBHYlxiZPsJNTaaV79MhFHGpSG8c58+DTb4POsgGfhs/3isi5CWHk1F4GWhFmoOtZ9qNWSJRJZw8OZMktbzu+sa8OIkL7uywi7SKctIjuOSoYmUWTvFKneuWxcjq4Rs8CneZMcn2nbF4c3EAfgAIAAAAAXVxAH4ADAAAAIAFerUSPI1ofDUEFo2dkYBtyMFBuWejuzyXo6mQmOSKz0/ZgICAJzPI/oQSIWt8R6ijufKjwsvTTZrbpan/ET8V3XfqaoR5zZjy4N7ICswKHtljOTq9G+EnUVgGpjPEX+UdN4jVNhSPnGOE/7bDorx0AOdNkqhB6QAQ8+KU6fcRkXh4c3EAfgAIAAAAAXVxAH4ADAAAAEC4kUyKEjw/8GZedyjRJ/FS9oqqm9Hx2PkiWgMZyXg536WxjLVhnSuoyQxwVhSiU6C1PhSzsbhUf69xGabq0dFdeHNxAH4ACAAAAAF1cQB+AAwAAABAq4hbsqSq2I+LC2OyftAuobnA5h5Clrqfope1TXjDXGRYUtGNfzJoF26N8YiakqgkS/wpRF/Bxpr6Cq+aHpmsaXhzcQB+AAgAAAABdXEAfgAMAAAAQATGGJE6QNAnXacysz/rwq0AfkBQk4nAewTcSh5s1MBOJnAbSsQXN1ORkhBukwP529LMMm/G73VqDSS12+pLXGl4c3EAfgAIAAAAAXVxAH4ADAAAAEDrlPrkjPNO6Xto/I+Cb8FZnrraal14RJL1HIYU9zutnhNtNZcPGenKA0InL97BkEovLhLgQygXt1frwGZkev9ZeHNxAH4ACAAAAAF1cQB+AAwAAABAvfVT/BYT9XVSn4fDeiw8bUvkJb5iSQ6TP8akP+Ap1T2DEiTRbeOe0fm5voGL0iCcKGqCP/D1o+gmWu3pVJleGXhzcQB+AAgAAAABdXEAfgAMAAAAAwEAAXh4c3IALWNvbS5hbmRyb2lkLm9yZy5jb25zY3J5cHQuT3BlblNTTFJTQVB1YmxpY0tleQG1bYpbJgCkAwACTAAHbW9kdWx1c3EAfgAFTAAOcHVibGljRXhwb25lbnRxAH4ABXhwc3EAfgAIAAAAAXVxAH4ADAAAAICuzsAYIRrESlX2Sczb1/8pzTj60Tgwdi4IEdiXGJk+wk1NppXv0yEUcalIbxznz4NNvg86yAZ+Gz/eKyLkJYeTUXgZaEWag61n2o1ZIlElnDw5kyS1vO76xrw4iQvu7LCLtIpy0iO45KhiZRZO8Uqd65bFyOrhGzwKd5kxyfadsXhzcQB+AAgAAAABdXEAfgAMAAAAAwEAAXh4"
            val ois = ObjectInputStream(
                ByteArrayInputStream(Base64.decode(receiver.toByteArray(), Base64.DEFAULT))
            )
            val keyPair = ois.readObject() as KeyPair
            val verifier = Signature.getInstance("SHA1withRSA")

            // The signature is checked against the signed bytes before anything inside them is
            // deserialised.
            if (!so.verify(keyPair.getPublic(), verifier)) {
                return null
            }

            // Yields the map that was signed; callers pass it to restorePreferences, which checks
            // that it is a Map.
            return so.getObject()
        }
    }

    // Reads only the sealed wrapper of a settings export, so a file holding other classes builds none of them
    private class ExportInputStream(`in`: InputStream) : ObjectInputStream(`in`) {
        /**
         * Allows only the SealedObject class and byte arrays, the types its serialised form
         * carries. Any other class descriptor throws InvalidClassException before an instance of
         * that class is created.
         */
        override fun resolveClass(desc: ObjectStreamClass): Class<*> {
            if (desc.name != "javax.crypto.SealedObject" && desc.name != "[B") throw InvalidClassException(desc.name)
            return super.resolveClass(desc)
        }
    }
}
