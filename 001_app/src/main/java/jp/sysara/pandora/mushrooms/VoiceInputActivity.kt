package jp.sysara.pandora.mushrooms

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import app.voice.ReplaceKeyClickListener
import jp.sysara.pandora.jotaplus.JotaActivity

/**
 * The voice-input replace screen: lists the recognised phrases, and a tapped one goes back as
 * replace_key. For now it shows the list; starting the recogniser comes with its own issue.
 */
class VoiceInputActivity : JotaActivity() {
    val results = ArrayList<String>()
    private lateinit var adapter: ArrayAdapter<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, results)
        setContentView(ListView(this).apply {
            adapter = this@VoiceInputActivity.adapter
            onItemClickListener = ReplaceKeyClickListener(intent, this@VoiceInputActivity)
        })
    }

    /** Shows the current results. */
    fun updateResults() {
        if (this::adapter.isInitialized) adapter.notifyDataSetChanged()
    }
}
