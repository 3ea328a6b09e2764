package jp.sysara.pandora.rescuecenter

import jp.sysara.pandora.jotaplus.JotaActivity

/**
 * The Rescue Center screen (restore saved files and editing text; its parts are in app.rescue).
 * For now only the type that the save-failure notification opens (SaveResultLambda); the screen
 * itself is still to be built.
 */
class RescueCenterActivity : JotaActivity()
