package jp.sysara.pandora.jotaplus

/**
 * The about screen. Not written yet: only the type exists, so that the classes that already
 * name it can say so.
 */
class AboutActivity : JotaActivity()
