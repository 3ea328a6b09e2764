package license

/**
 * Turns a stored value into text that a reader of the preferences file can't take in at a glance, and back.
 */
interface Obfuscator
