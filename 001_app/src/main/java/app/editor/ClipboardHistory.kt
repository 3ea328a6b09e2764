/*
 * Stores clipboard text in a private SharedPreferences file, one entry per clip, keyed by its save
 * time in milliseconds, with the text held as UTF-8 Base64. captureClipboard passes system
 * clipboard text to saveClip, which first drops any entry with the same text, so each text is
 * stored once. loadClips returns the newest few texts and deletes the rest.
 */
package app.editor

import android.app.Activity
import android.content.ClipboardManager
import android.content.SharedPreferences
import android.util.Base64
import android.widget.Toast
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.JotaTextEditor
import jp.sysara.pandora.jotaplus.Main
import java.util.Collections

class ClipboardHistory(private val activity: Main) {

    /**
     * Checked on every save and load; false makes saveClip clear all entries and loadClips return
     * an empty list.
     */
    var enabled: Boolean = true
    val prefs: SharedPreferences

    init {
        prefs = activity.getSharedPreferences("clipboard", 0)
    }

    private val clipboard: ClipboardManager

    init {
        clipboard = activity.getSystemService(Activity.CLIPBOARD_SERVICE) as ClipboardManager
    }

    fun saveClip(_text: String, withaddition: Boolean) {
        val editor = prefs.edit()
        if (enabled) {
            val current = prefs.all
            val base64 = Base64.encodeToString(_text.toByteArray(charset("UTF-8")), Base64.NO_WRAP)
            // Every key must parse as a Long and every value must be a String, otherwise this
            // throws; the call in captureClipboard catches it.
            current.forEach { entry ->
                val key = entry.key.toLong()
                val value = entry.value as String

                if(base64 == value) {
                    editor.remove(key.toString())
                }
            }
            if(withaddition) {
                editor.putString(System.currentTimeMillis().toString(), base64)
            }
        } else {
            editor.clear()
        }
        editor.apply()
    }

    fun loadClips(): List<String> {
            val premium1 =
                JotaTextEditor.sPrefObufuscator!!.getLong("p", Long.MAX_VALUE) != Long.MAX_VALUE
            val trialterm1 = JotaTextEditor.sPrefObufuscator!!.getLong("r", 0)
            val now = System.currentTimeMillis()
            // Adds 2 when the "p" long is not Long.MAX_VALUE or now lies within 30 minutes after
            // the "r" long, else 0. flag_ad compares against RANDOM_OFFSET + 2, so the offset
            // cancels: an offset of 500 gives 502 and true.
            val randomized = RANDOM_OFFSET + if (premium1) 2
            else if (trialterm1 < now && now < trialterm1 + 30 * 60 * 1000) 2
            else 0
        val flag_ad = randomized == RANDOM_OFFSET + 2

        if (enabled) {
            val current = prefs.all
            val clips = ArrayList<ClipItem>()
            current.forEach { entry ->

                val lastAccess = entry.key.toLong()
                val base64 = entry.value as String
                val item = String(Base64.decode(base64, Base64.NO_WRAP), charset("UTF-8"))
                clips.add(ClipItem(item,lastAccess))

            }
            if(clips.size > 0) {
                // Newest first, so the oldest clips are the excess ones.
                Collections.sort(clips, compareByDescending { it.lastAccess })
                val editor = prefs.edit()

                val result = ArrayList<String>()

                // Keeps the 9 newest clips when flag_ad holds, else 2; with 12 stored and a limit
                // of 9, indexes 0 to 8 are returned and the 3 oldest are removed.
                val max = if (flag_ad) 9 else 2
                val maxItemCount = if (clips.size > max) max else clips.size
                clips.forEachIndexed { index, item ->
                    if (index < maxItemCount) {
                        result.add(item.text)
                    } else {
                        // clear excess items
                        editor.remove(item.lastAccess.toString())
                    }
                }
                editor.apply()
                return result.toList()
            }
        }
        return emptyList()
    }

    fun captureClipboard() {
        val cm = clipboard

        var text: CharSequence? = null

        // Takes the text of the first clip item that has one.

        try {
            val clipdata = cm.primaryClip
            if (clipdata != null) {
                for (i in 0 until clipdata.itemCount) {
                    text = clipdata.getItemAt(i).text
                    if (text != null) {
                        break
                    }
                }
            }
            if (text != null && text.length > 0) {
                // An OutOfMemoryError while encoding or storing a large clip shows a toast; other
                // failures fall to the outer catch.
                try {
                    saveClip(text.toString(), true)
                } catch (e: OutOfMemoryError) {
                    Toast.makeText(activity, R.string.toast_overflow_of_limit, Toast.LENGTH_LONG)
                        .show()
                }

            }
        } catch (e: Exception) {
            // clipboard access may fail; ignored
        }

    }

    companion object {

        /**
         * Random per process in [0, 123456); loadClips adds it on both sides of its comparison, so
         * its value never changes the result.
         */
        val RANDOM_OFFSET: Long = (Math.random() * 123456).toLong()
        val DEFAULT_FLAG = 0
    }

}
