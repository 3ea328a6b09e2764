/*
 * One mutable, Java-visible static field, shared by every editor that reads it.
 */
package jp.sysara.pandora.text

/**
 * Input type bits an editor clears while auto-capitalize is off (0x7000 = the three TYPE_TEXT_FLAG_CAP_* flags).
 */
object TextInputConfig {
    @JvmField
    var inputFlagsMask = 28672
}
