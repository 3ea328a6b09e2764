/*
 * Handles a tap in the list of replacement keys: the tapped string goes into the shared result
 * Intent as the replace_key extra, which is returned with RESULT_OK before the activity finishes.
 */
package app.voice

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import jp.sysara.pandora.mushrooms.VoiceInputActivity

class ReplaceKeyClickListener(
    val resultIntent: Intent,
    val activity: VoiceInputActivity
) : AdapterView.OnItemClickListener {
    
    override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        val key = (parent.adapter as ArrayAdapter<String>).getItem(position)
        resultIntent.putExtra("replace_key", key)
        activity.setResult(Activity.RESULT_OK, resultIntent)
        activity.finish()
    }
}
