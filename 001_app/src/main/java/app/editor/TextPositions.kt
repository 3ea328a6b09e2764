/*
 * Combines parallel storage connector tables, shared editor flags, and routines that use regex
 * match counts to compute text statistics and the cursor position for an EditText.
 */
package app.editor

import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.text.EditText
import java.util.regex.Pattern

object TextPositions {
    /**
     * The six storage arrays are parallel, so entry i in each describes the same storage; they
     * must keep the same length and order.
     */
    val storageKeys = arrayOf("", "dropboxv2", "skydrive", "webdav")
    val storagePackages = arrayOf("jp.sysara.pandora.jota.plus", "jp.sysara.pandora.jota.plus.dropboxv2", "jp.sysara.pandora.jota.plus.skydrive", "jp.gr.aqua.jota.plus.webdav")
    val storageNameIds = intArrayOf(R.string.adapter_sdcard, R.string.adapter_dropboxv2, R.string.adapter_skydrive, R.string.adapter_webdav)
    val storageMarketUrls = arrayOf("", "market://details?id=jp.sysara.pandora.jota.plus.dropboxv2", "market://details?id=jp.sysara.pandora.jota.plus.skydrive", "market://details?id=jp.gr.aqua.jota.plus.webdav")
    val storageSignupUrls = arrayOf("", "http://signup.example/storage", "", "")
    val storageIconIds = intArrayOf(R.drawable.ic_storage_phone_android, R.drawable.ic_storage_dropbox, R.drawable.ic_storage_onedrive, R.drawable.ic_storage_network)

    /**
     * lineMode makes both character counts below exclude newlines.
     */
    var lineMode = false
    var undoEnabled = false
    var dirty = false
    var lastTime = 0L
    var delayMs = 5L

    fun getLineInfo(textview: EditText): Counts? {
        var result: Counts? = null
        try {
            val editable = textview.text
            // Lines are newlines plus one, so empty text counts as one line; for example "a\nb"
            // gives 2 lines and 3 characters, or 2 characters in line mode.
            val lineCount = countMatches("\n", editable) + 1
            // In line mode newlines are not counted as characters
            val charCount = if (lineMode) (editable.length - countMatches("\n", editable)) else editable.length
            // Taken from the widget itself, unlike lineCount, which is derived from newlines.
            val lineCountView = textview.lineCount
            // A word is any run of \w characters, so "don't" counts as two words.
            val wordCount = countMatches("\\w+", editable)
            result = Counts(wordCount, charCount, lineCountView, lineCount)
        } catch (e: Exception) {
        }
        // Any exception above leaves the result null, never partial counts.
        return result
    }

    /**
     * Compiles the pattern on every call and counts non-overlapping matches from left to right;
     * the start and end calls do not affect the count.
     */
    fun countMatches(pat: String, text: CharSequence): Int {
        val matcher = Pattern.compile(pat).matcher(text)
        var count = 0
        while (matcher.find()) {
            matcher.start()
            matcher.end()
            count++
        }
        return count
    }

    fun getCursorInfo(textview: EditText): Cursors? {
        var result: Cursors? = null
        try {
            val cursor = textview.getSelectionStart()
            // Everything before the selection start; if subSequence rejects that index, the catch
            // makes the method return null.
            val subText = textview.getText().subSequence(0, cursor).toString()
            val lineCursor = countMatches("\n", subText) + 1
            val charCursor = if (lineMode) (subText.length - countMatches("\n", subText)) else subText.length
            var lastNewline = -1
            // Scans backward for the nearest newline; for example, with "ab\ncd" and the cursor at
            // 5, lineCursor is 2, lastNewline is 2 and lineSize is 3.
            for (i in (subText.length - 1) downTo 0) {
                if (subText[i] == '\n') {
                    lastNewline = i
                    break
                }
            }
            // Position of the cursor within its line, 1-based: lastNewline -1 on the first line
            val lineSize = subText.length - lastNewline
            result = Cursors(charCursor, lineCursor, lineSize)
        } catch (e: Exception) {
        }
        return result
    }
}
