/*
 * A single-method callback that writes to an output stream and reports whether it succeeded.
 */
package jp.sysara.pandora.file

import java.io.OutputStream

/** Writes the text into the stream FileManager.writeToTempFile opens; false aborts the write. */
fun interface WriteStreamLambda {
    fun invoke(out: OutputStream): Boolean
}
