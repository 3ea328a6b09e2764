package jp.sysara.pandora.jotaplus

/**
 * The file selector screen (open, save and folder modes). Not written yet: only the type exists, so that PickerContract can name it. It has no
 * manifest entry, so launching it fails inside CoroutineUtils.launchForResult and nothing opens.
 */
class FileSelectorActivity : JotaActivity()
