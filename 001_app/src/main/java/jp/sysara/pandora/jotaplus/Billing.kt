package jp.sysara.pandora.jotaplus

/**
 * The in-app purchase screen. Google Play Billing is not available here (see stubs/app/billing),
 * so for now only the type that the settings start exists; the screen comes with its own issue.
 */
class Billing : JotaActivity()
