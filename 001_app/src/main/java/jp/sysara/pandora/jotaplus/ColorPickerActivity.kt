package jp.sysara.pandora.jotaplus

/**
 * The text, highlight and underline colour picker screen. Not written yet: only the type exists, so that PickerContract can name it. It has no
 * manifest entry, so launching it fails inside CoroutineUtils.launchForResult and nothing opens.
 */
class ColorPickerActivity : JotaActivity()
