package jp.sysara.pandora.mushrooms

import jp.sysara.pandora.jotaplus.JotaActivity

/**
 * The voice-input replace screen. Not written yet: only the type exists, so that the classes
 * that already name it can say so.
 */
class VoiceInputActivity : JotaActivity()
