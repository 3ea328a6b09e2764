package jp.sysara.pandora.jotaplus

/**
 * The screen that adds or edits a phrase. Not written yet: only the type exists, so that PickerContract can name it. It has no
 * manifest entry, so launching it fails inside CoroutineUtils.launchForResult and nothing opens.
 */
class AddPhraseActivity : JotaActivity()
