/*
 * Keeps the user's phrases in memory, loaded from the "phrase" SharedPreferences at construction
 * and written back by save(). The slots text00 to text98 cap storage at 99 phrases. load() skips
 * empty slots, so list indexes follow the stored order without gaps. expandPhrase and getPhrase
 * read by list index and return an empty string when the index is out of range.
 */
package app.editor

import android.content.Context
import android.util.Base64
import java.time.LocalDateTime

class PhraseStore(val context: Context) {
    /**
     * Edits to this list persist only when save() is called.
     */
    val phrases = ArrayList<Phrase>()
    // The drawer's list names (PhraseListView.phraseList / phraseAdapter) that the phrase-count
    // checks read: its rows are the phrases.
    val items get() = phrases

    init {
        load()
    }

    /**
     * Reads what save() wrote: slots text00 to text98 in order, Base64 of UTF-8 when "encode" is
     * set (plain text otherwise), each with its usemacro flag.
     */
    fun load() {
        val prefs = context.getSharedPreferences("phrase", Context.MODE_PRIVATE)
        val encoded = prefs.getBoolean("encode", false)
        phrases.clear()
        for (i in 0 until 99) {
            val value = prefs.getString(String.format("text%02d", i), null) ?: continue
            val text = if (encoded) String(Base64.decode(value, Base64.NO_WRAP), Charsets.UTF_8) else value
            phrases.add(Phrase(this, text, prefs.getBoolean(String.format("usemacro%02d", i), false)))
        }
    }
    fun expandPhrase(index:Int, pos: IntArray):String{
        return if(index< phrases.size) {
            val holder = phrases[index]
            val now = LocalDateTime.now()
            // Expansion receives the current local date-time together with the caller's pos array.
            holder.format2(now, pos)
        }else{
            ""
        }
    }

    fun getPhrase(usemacro: BooleanArray,pos: Int): String {
        if (pos<0 || pos >= phrases.size){
            return ""
        }
        val phraseHolder = phrases[pos]
        // The phrase's enabled flag is passed back through usemacro[0], so the array needs at
        // least one element.
        usemacro[0] = phraseHolder.enabled
        return phraseHolder.text
    }

    fun save(){
        val spe = context.getSharedPreferences("phrase", Context.MODE_PRIVATE).edit()

        // save() always writes Base64, so every later load() decodes.
        spe.putBoolean("encode", true)

        for(i in 0 until 99) {
            val id = String.format("text%02d", i)
            val id2 = String.format("usemacro%02d", i)
            // Slots beyond the list size are removed, so phrases deleted since the last save do
            // not come back. Phrases past the 99th are not written.
            if( i< phrases.size){
                val p = phrases[i]
                val nm = p.text.toByteArray(Charsets.UTF_8)
                spe.putString(id, Base64.encodeToString(nm, Base64.NO_WRAP))
                spe.putBoolean(id2, p.enabled)
            }else{
                spe.remove(id)
                spe.remove(id2)
            }
        }
        spe.apply()
    }

    companion object {
        var instance: PhraseStore? = null
    }
}
