package jp.sysara.pandora.jotaplus

/**
 * The screen that picks an app to handle an intent. Not written yet: only the type exists, so that PickerContract can name it. It has no
 * manifest entry, so launching it fails inside CoroutineUtils.launchForResult and nothing opens.
 */
class ActivityPicker : JotaActivity()
