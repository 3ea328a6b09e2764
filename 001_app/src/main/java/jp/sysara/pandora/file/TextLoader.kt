/*
 * Decodes a byte stream into a TextBuffer. The charset is either the one the caller names or the
 * one UniversalDetector picks from the first 64 KiB, and the results are recorded in
 * detectedCharset and lineEnding. The sniffed bytes are rewound with mark/reset so decoding starts
 * again from byte 0. While decoding, CR, LF and CRLF all become '\n', U+FEFF characters are
 * dropped, and the char offset of line targetLine is stored in targetOffset. readStream reads
 * targetLine, so it must be set before a read; load sets it before launching OpenFileContinuation
 * on the activity's lifecycleScope.
 */
package jp.sysara.pandora.file

import android.content.ContentResolver
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.editor.EditorLoadAction
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.Charset
import jp.sysara.pandora.jotaplus.Main
import jp.sysara.pandora.text.CoroutineUtils
import jp.sysara.pandora.text.TextBuffer
import org.mozilla.universalchardet.UniversalDetector

/**
 * TextLoader - テキストファイルの読み込みを担当するクラス
 *
 * 機能:
 * - 文字エンコーディング自動判定
 * - 改行コード自動判定
 * - URI（content://）からの読み込み
 */
class TextLoader(activity: Main)
{
    /**
     * This is the same Main passed to the constructor, kept as AppCompatActivity; load uses its
     * lifecycleScope.
     */
    val activity: AppCompatActivity

    val resolver: ContentResolver

    val fileHelper = FileManager(activity)

    /** 最終更新時刻 */
    var lastModified=0L

    /** 自動判定の文字コード */
    var detectedCharset : String?= null

    /** 自動判定の改行コード 1:LF, 2:CRLF, 0:CR */
    var lineEnding = 0

    /** 指定行へジャンプ */
    var targetLine=0

    /** 上記で検出した行の文字オフセット */
    var targetOffset=-1

    /**
     * 初期化
     */
    init {
        // Both fields are assigned here from the constructor argument, so resolver always belongs
        // to the stored activity.
        this.activity = activity
        this.resolver = activity.contentResolver
    }

    /**
     * ストリームからテキストデータを読み込み
     *
     * 処理フロー:
     * 1. BufferedInputStreamでラップ（65536バイトバッファ）
     * 2. 先頭65536バイトをマークして読み取り（エンコーディング/改行コード判定用）
     * 3. charsetが空の場合はCharsetDetectorでエンコーディング自動判定
     * 4. 改行コード自動判定（CR/LF/CRLF）
     * 5. BufferedReaderで1文字ずつ読み込みながらTextBufferに蓄積
     * 6. 改行コードを'\n'に正規化
     *
     * @param in_ 入力ストリーム
     * @param charset 指定されるエンコーディング（空の場合は自動判定）
     * @return 読み込んだテキスト。入出力エラーまたはメモリ不足の場合はnull
     */
    fun readStream(in_: InputStream?, charset:String) : TextBuffer?
    {
        // Only IOException and OutOfMemoryError become null. An unknown charset name makes
        // Charset.forName throw an IllegalArgumentException subclass, which leaves this method.
        try {
            val bis = BufferedInputStream(in_, 65536)
            var buffer: TextBuffer? = null

            // These defaults are what remains reported for an empty stream: utf-8 unless a charset
            // was passed, and LF.
            detectedCharset = "utf-8"
            lineEnding = 1

            // use closes bis, and with it in_, on every exit, including the early return for empty
            // input.
            bis.use{ it->
                // 先頭部分を読み取り（最大65536バイト）
                it.mark(65536)

                val mark = ByteArray(65536)
                // Reads at most 65536 bytes and may return fewer. It returns -1 for an empty
                // stream, which the next check treats as empty.
                val bytemark = it.read(mark)
                // 空ファイルの場合
                if( bytemark <= 0 ){
                    detectedCharset = charset.ifEmpty{ detectedCharset }
                    it.close()
                    return TextBuffer("")
                }
                // CharsetDetector でエンコーディングを判定
                var auto_charset: String = charset
                if (charset.isEmpty()) {
                    try {
                        val encodingDetector = UniversalDetector(null)
                        encodingDetector.handleData(mark, 0, bytemark)
                        encodingDetector.dataEnd()
                        // When the detector finds nothing, assigning its null result to this
                        // non-null String throws. The outer catch then leaves auto_charset empty,
                        // so the text is decoded as utf-8.
                        val detected: String = encodingDetector.detectedCharset
                        try {
                            encodingDetector.reset()
                        } catch (ignore: Exception) {
                        }
                        auto_charset = detected
                    } catch (_: Exception) {
                        // 判定に失敗した場合は指定のまま（空ならUTF-8として扱う）
                    }
                }
                // The read above never exceeds the 65536-byte mark limit, so reset is valid and
                // decoding sees the sniffed bytes again.
                it.reset()

                val encode = auto_charset.ifEmpty { "utf-8" }

                val cs = Charset.forName(encode)
                // CR and LF are encoded in the chosen charset to get their byte patterns: one byte
                // each in UTF-8, two each in UTF-16LE.
                val B_cr = cs.encode("\r")
                val byte_cr = ByteArray(B_cr.limit())
                B_cr.get(byte_cr)
                val B_lf = cs.encode("\n")
                val byte_lf = ByteArray(B_lf.limit())
                B_lf.get(byte_lf)

                val detected_ending =
                    detectLineEnding(mark, bytemark, byte_cr, byte_lf)

                detectedCharset = encode
                lineEnding = detected_ending

                // 読み込み用の文字バッファ
                val readBuffer1 = CharArray(1034)
                // 大部分を読み込むバッファ
                buffer = TextBuffer()

                var readIndex = 0
                var cnt_r = 0
                var b1: Int
                var bytecount = 0

                // BufferedReaderで1文字ずつ読み込み
                val isr = InputStreamReader(it, cs)
                // Each char read is buffered in readBuffer1 and flushed into buffer. Line breaks
                // are normalised as they are met.
                BufferedReader(isr).use { br ->
                    while (br.read().also { b1 = it }!= -1){
                        // U+FEFF is skipped wherever it appears, not only at the start.
                        if (b1 == 0xfeff) {
                            // BOM(U+FEFF)は読み飛ばし
                        } else if (b1 == '\n'.code) {
                            // \n はそのまま検出（改行コードチェックの前）
                            readBuffer1[readIndex] = b1.toChar()
                            ++readIndex
                            ++cnt_r
                            // bytecount holds the char offset where the current line began, so
                            // targetOffset gets the start of line targetLine once that line's
                            // break is read. For example, with "ab\ncd\nef" and targetLine 2, the
                            // second '\n' sets targetOffset to 3. A target line with no trailing
                            // break leaves targetOffset unchanged.
                            if (cnt_r == targetLine)
                                targetOffset = bytecount

                            // This is the count of chars read so far: pending chars plus those
                            // already appended to buffer. It is the offset of the next line.
                            bytecount = readIndex + buffer!!.length
                        } else if (b1 == '\r'.code) {
                            // \r を検出した時、先読みして \r\n の重複を処理
                            readBuffer1[readIndex] = '\n'
                            ++readIndex

                            // 次の文字を先読みして \n なら1文字としてカウント
                            br.mark(1)
                            if (br.read().toChar()!='\n')
                                br.reset()

                            ++cnt_r
                            if (cnt_r == targetLine)
                                targetOffset = bytecount

                            bytecount = readIndex + buffer!!.length
                        } else {
                            readBuffer1[readIndex] = b1.toChar()
                            ++readIndex
                        }

                        // The buffer is flushed as soon as readIndex reaches 1025, so the
                        // 1034-char array never overflows.
                        if (readIndex > 1024) {
                            buffer!!.append(
                                CharArraySlice(
                                    readBuffer1,
                                    0,
                                    readIndex
                                )
                            )
                            readIndex = 0
                        }
                    }
                    // Appends chars still pending when the stream ends.
                    if (readIndex > 0) {
                        buffer!!.append(
                            CharArraySlice(
                                readBuffer1,
                                0,
                                readIndex
                            )
                        )
                    }
                }
            }
            return buffer
        } catch (e: IOException) {
            return null
        } catch (e: OutOfMemoryError) {
            return null
        }
    }

    /**
     * Returns 1 for LF, 2 for CRLF and 0 for a lone CR, deciding from the first break found in the
     * sniffed bytes. If no break is found it returns 1.
     */
    private fun detectLineEnding(
        mark: ByteArray,
        bytemark: Int,
        CR_byte: ByteArray?,
        LF_byte: ByteArray?
    ): Int {
        // 改行が見つからなければLF扱い
        var detected_ending = 1
        // CRが1バイトで表現される文字コードの場合
        if (CR_byte!!.size == 1) {
            var b = 0
            // Stops one byte short so mark[b + 1] stays inside the bytes read. For example, UTF-8
            // "a\r\nb" finds CR at b=1 and LF after it, giving 2.
            while (b< bytemark- 1) {
                if (mark[b] == LF_byte!![0]) {// \nなら当然改行
                    detected_ending = 1
                    break
                } else if (mark[b] == CR_byte[0]) {    // \rはほぼ無い
                    if (mark[b + 1] == LF_byte[0]) detected_ending =
                        2 // Windows形式
                    else detected_ending = 0; // macだね
                    break
                }
                b += 1
            }
        } else {
            var b = 0
            // Steps two bytes at a time, so only pairs starting at even offsets are compared, and
            // only the first two bytes of each pattern are checked.
            while (b< bytemark- 2) {
                if (mark[b] == LF_byte!![0] && mark[b + 1] == LF_byte[1]) {    // \nなら当然改行
                    detected_ending = 1
                    break
                } else if (mark[b] == CR_byte[0] && mark[b + 1] == CR_byte[1]) { // \rはほぼ無い

                    if (mark[b + 2] == LF_byte[0] && mark[b + 3] == LF_byte[1]) detected_ending =
                        2 // Windows形式
                    else detected_ending = 0; // macだね
                    break
                }
                b += 2
            }
        }
        return detected_ending
    }


    /**
     * テキストの非同期ロード
     */
    fun load(
        filename: String,
        charset: String,
        targetLine: Int,
        postProc: EditorLoadAction
    ) {
        // targetLine is stored before the coroutine starts, so a read in OpenFileContinuation sees
        // it.
        this.targetLine = targetLine

        CoroutineUtils.launch(
            activity.lifecycleScope,
            block = OpenFileContinuation(
                this,
                filename,
                charset,
                postProc
            )
        )
    }
}
