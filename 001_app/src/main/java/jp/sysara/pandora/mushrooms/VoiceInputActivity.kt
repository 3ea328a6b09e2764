/*
 * On first creation it sends a speech request through speechLauncher and hands the result to
 * ActionLambda kind 2. updateResults derives the list shown from results and the autospace box. A
 * tapped row is handled by ReplaceKeyClickListener, which is given the intent that started this
 * screen.
 */
package jp.sysara.pandora.mushrooms

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ListView
import androidx.preference.PreferenceManager
import app.datastore.ActionLambda
import app.editor.CheckedChangeListener
import app.filepicker.contract.PickerContract
import app.filepicker.contract.SpeechParams
import app.voice.ReplaceKeyClickListener
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.JotaActivity
import jp.sysara.pandora.text.CoroutineUtils

/**
 * The voice-input replace plug-in (Mushroom): asks the speech recogniser for the text, lists the
 * phrases it heard, and a tapped one goes back as replace_key. With "autospace" on, each phrase
 * gets a space after it.
 */
class VoiceInputActivity : JotaActivity() {
    /** The phrases as the recogniser returned them. */
    val results = ArrayList<String>()
    /** What the list shows and hands back. */
    private val shown = ArrayList<String>()
    private lateinit var adapter: ArrayAdapter<String>
    private lateinit var autospace: CheckBox
    private val speechLauncher = CoroutineUtils.registerForResult(this, PickerContract(11))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.voice_input)
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        autospace = findViewById(R.id.autospace)
        // The box starts from the stored autospace value, or false when it was never set.
        autospace.isChecked = prefs.getBoolean("autospace", false)
        autospace.setOnCheckedChangeListener(CheckedChangeListener(this, prefs, 1))
        // The adapter is built on shown itself, so shown must be changed in place for the list to
        // update.
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, shown)
        findViewById<ListView>(android.R.id.list).apply {
            adapter = this@VoiceInputActivity.adapter
            onItemClickListener = ReplaceKeyClickListener(intent, this@VoiceInputActivity)
        }
        // Only on first creation: after a rotation or restore the recogniser is not started again.
        if (savedInstanceState == null) {
            val fill = ActionLambda(this, 2)
            CoroutineUtils.launchForResult(speechLauncher, SpeechParams()) { fill(it) }
        }
    }

    /** Shows the current results, as the autospace option has them. */
    fun updateResults() {
        shown.clear()
        // Rebuilt from results each time, so toggling autospace never stacks spaces. "hello" shows
        // as "hello " with the box on and as "hello" with it off.
        results.mapTo(shown) { if (autospace.isChecked) "$it " else it }
        adapter.notifyDataSetChanged()
    }
}
