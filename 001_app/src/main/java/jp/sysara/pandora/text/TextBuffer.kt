package jp.sysara.pandora.text

import android.text.SpannableStringBuilder

/**
 * The text a loader reads (TextLoader.readStream), handed to the editor through EditorLoadAction.
 */
class TextBuffer(text: CharSequence = "") : SpannableStringBuilder(text)
