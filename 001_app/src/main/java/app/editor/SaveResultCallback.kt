/*
 * Runs when a save finishes. It always shows the message, and on success records the cursor and
 * modification time. It then either runs the queued pendingAction once or, with none queued,
 * updates ads, and finally marks every open tab for the saved file as unchanged.
 */
package app.editor

import jp.sysara.pandora.jotaplus.JotaTextEditor
import jp.sysara.pandora.text.EditText

class SaveResultCallback(val owner: EditorFragment, val text: EditText, val filename: String) :
    (Long, Boolean, String) -> Unit {
    override fun invoke(lastModified: Long,
                        published: Boolean,
                        message: String) {
        owner.showSnackbar(message, positive = published)
        if(published) {// published == true
            owner.saveCursorPosition()
            text.setLastModified(lastModified)
            val q = owner.pendingAction
            if( q !=null){
                q.run()
                // Cleared after running so the action does not repeat on the next save.
                owner.pendingAction = null
            }
            else{
                // Adds 0 only when the "p" long equals Long.MAX_VALUE and now is not within 30
                // minutes after the "r" long, so flagAd is true just then; either condition adds 3
                // and makes it false.
                val flagAd: Boolean = (EditorFragment.trialSeed +
                            if (JotaTextEditor.sPrefObufuscator!!.getLong("p", Long.MAX_VALUE) != Long.MAX_VALUE ) 3
                            else { val trialterm1 = JotaTextEditor.sPrefObufuscator!!.getLong("r", 0)
                                val currentTimeTicks = System.currentTimeMillis()
                                if ( trialterm1 < currentTimeTicks
                                    && currentTimeTicks < trialterm1 + 30 * 60 * 1000 ) 3
                                else 0
                            })==EditorFragment.trialSeed
                if(flagAd || owner.settings.adsEnabled) {
                    if (!owner.settings.disableInterstitial) {
                        if (System.currentTimeMillis() / 1000 % 5 == 0L) {
                            AdManager.interstitialAd?.apply {
                            }
                        }
                    }
                    AdManager.loadBannerAd(true, owner.activity)
                }
            }
            // Walks all tabs from last to first; with no tabs the range 0..-1 is empty.
            owner.tabLayout.let { tab ->
                for (position in IntRange(0,tab.tabCount-1).reversed()) {
                    owner.getEditorForTab(tab.getTabAt(position)).apply {
                        if (this@SaveResultCallback.filename == this.filename) {
                            setChanged(false)
                        }
                    }
                }
            }
            owner.refreshTabTitles()
        }

    }
}
