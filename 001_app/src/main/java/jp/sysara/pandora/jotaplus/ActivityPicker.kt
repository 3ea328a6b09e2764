package jp.sysara.pandora.jotaplus

/**
 * The screen that picks an app to handle an intent and returns it with the app name in extra
 * jota_text_editor_extra_appname. For now only the type; the list comes with its own issue.
 */
class ActivityPicker : JotaActivity()
