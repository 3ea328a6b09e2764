/*
 * Encodes text to an output stream in a named charset, writing lineSeparator in place of each
 * '\n', and sends exceptions to Firebase Crashlytics. fileHelper, lastModified and errorMessage
 * are read and written by callers such as SaveResultLambda; writeText touches none of them.
 * writeText closes the stream it is given, so each stream serves a single call.
 */
package jp.sysara.pandora.file

import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.Firebase
import com.google.firebase.crashlytics.crashlytics
import java.io.BufferedWriter
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.nio.charset.Charset
import license.LicenseUtil

/**
 * TextSaver - テキストファイルの保存を担当するクラス
 */
class TextSaver
{
    /** メインアクティビティ */
    lateinit var activity: AppCompatActivity

    lateinit var fileHelper: FileManager

    constructor(activity: AppCompatActivity) {
        this.activity = activity
        this.fileHelper = FileManager(activity)
    }

    /** 最終更新時刻 */
    var lastModified=0L

    // Nothing in this class sets or clears it. SaveResultLambda sets it for an unwritable content
    // URI and shows it as the failure text.
    var errorMessage: String? = null

    /**
     * テキストをストリームに書き込み
     *
     * 処理フロー:
     * 1. BufferedWriterでラップ（65536文字バッファ）
     * 2. UTF-16/UTF-32の場合はBOM(U+FEFF)を先頭に書き込み
     * 3. 大きなテキストは4096文字ずつに分けて処理
     * 4. 改行コードを変換しながら書き込み
     * 5. 末尾の不要な改行は除去しない
     *
     * @param out 出力ストリーム
     * @param charsetname 文字エンコーディング
     * @param lineSeparator 改行コード
     * @param text 書き込むテキスト
     * @return 成功時true
     */
    fun writeText(
        out: OutputStream,
        charsetname: String,
        lineSeparator: String,
        text: String
    ): Boolean {
        // This value never changes, so writeText returns true unless an exception reaches the
        // catch.
        val itsOK = true

        try{
            // use closes the writer and the caller's stream. An unknown charset name throws inside
            // the try and gives false.
            BufferedWriter(OutputStreamWriter(out, Charset.forName(charsetname)),65536).use {

                if (charsetname.startsWith("UTF-16") || charsetname.startsWith("UTF-32")) {
                    // Java's plain "UTF-16" encoder writes its own BOM.
                    if (charsetname != "UTF-16")
                        // For example, "UTF-16LE" or "UTF-32" get an explicit U+FEFF first.
                        it.write('\ufeff'.code)
                }

                // 署名の照合（一致しない間は先へ進まない）
                if( System.currentTimeMillis() % 5 == 0L){
                    // The check is reached only when System.currentTimeMillis() is a multiple of
                    // 5, and it compares only the first element of signature.
                    do {
                        val list0 = LicenseUtil.signature
                    } while (!list0[0].contentEquals(LicenseUtil.saltBytes))
                }

                val PICE_SIZE = 4096

                var iHead = 0
                val len = text.length

                while (iHead < len) {
                    // end is the length of this chunk: 4096, or fewer for the last chunk. Empty
                    // text writes nothing past the BOM.
                    var end = Math.min(PICE_SIZE, len - iHead)

                    val block = text.subSequence(iHead,iHead+end).toString() // 4096文字の部分文字列
                    iHead += end

                    var ipos = 0

                    // 改行コード変換してwrite 本体
                    do {
                        // For example, the block "ab\nc" writes "ab", then lineSeparator, then
                        // "c". A block ending in '\n' finishes right after the separator.
                        val pos = block.indexOf('\n',ipos)
                        if (pos != (-1)) {
                            // ひとまず、その前をwrite
                            if (ipos != pos) it.write(block, ipos, pos - ipos)
                            ipos = pos

                            it.write(lineSeparator)
                        } else {
                            if( ipos != end )
                                it.write(block, ipos,end-ipos) // 最後のを書き出す
                            ipos = end // ブロック終端
                        }

                        // Steps past the '\n' just replaced, or past end, which ends the loop.
                        ipos++

                    } while (ipos < end)

                }
                it.close()
            }
        }catch (e: java.lang.Exception) {
            reportError(e)
            return false
        }

        return itsOK
    }

    /**
     * クラッシュログ送信
     * @param e e
     */
    fun reportError(e: Exception) {
        // Records the exception with Crashlytics; nothing is shown to the user from here.
        Firebase.crashlytics.recordException(e)
    }
}
